/*
 * Builds each agreement page's address from the SDK server's base URL plus a fixed path and opens
 * it through an ACTION_VIEW intent; the three public methods differ only in the path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import xm.lucky.luckysdk.common.LuckySdkUrlManager;

/** Opens the app's agreement pages, which the app's server serves. */
public final class AgreementJumper {

    private AgreementJumper() {
    }

    public static void openUserProtocol(Context context) {
        open(context, "/agreement/user_protocol.html");
    }

    public static void openPrivacyPolicy(Context context) {
        open(context, "/agreement/privacy_policy.html");
    }

    public static void openWithdrawalRules(Context context) {
        open(context, "/agreement/withdrawal_rules.html");
    }

    private static void open(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LuckySdkUrlManager.INSTANCE.getBaseUrl() + path));
        // The caller may pass an application context, and starting an activity from outside an
        // activity needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
