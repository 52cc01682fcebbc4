package xm.lucky.luckysdk.web.http;

/** The server's answer to a WeChat bind: data holds the account's access token. */
public class LuckySdkAuthResponse {

    public Data data;

    public static class Data {
        public String accessToken;
    }
}
