/*
 * Drives one ad placement through loading and showing. load() rejects the call if the SDK is not
 * initialised, if the worker was destroyed or if a load is already running. Otherwise it either
 * reuses a loader from AdLoaderCache, keyed by the virtual or physical position ID, or requests
 * the position config and passes the result to AdWorkerConfigCallback. That callback reports
 * config statistics, builds a chain of StratifyGroup objects linked through getNextGroup(),
 * records the load mode and starts the first group. The listener wrapper from setAdListener clears
 * the shared loading flag on success or failure. Per-request statistics live in statisticsMap,
 * keyed by a request ID.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.common.ad.SceneAdPath;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdWorker {
    /**
     * Tag passed to LogUtils by most log lines in this class; a few lines log with a null tag
     * instead.
     */
    public static final String LOG_TAG = "xmscenesdk";

    /**
     * Receives the config result for one load attempt. requestId keys that attempt's statistics.
     */
    public class AdWorkerConfigCallback implements PositionConfigCallback {

        /**
         * load() stores the config start time under this same ID, so both callbacks read it back
         * through getStatistics(requestId).
         */
        public final String requestId;

        public AdWorkerConfigCallback(String requestId) {
            this.requestId = requestId;
        }

        /**
         * On a non-preload call it first retries the loader cache, because currentPosId is only
         * known once the config names a virtual ID. On a miss, or during a preload, it reports the
         * config request, builds the group chain, records the load mode, starts the first group
         * and schedules a fallback reset of the loading flag.
         */
        @Override
        public void onConfigLoaded(final PositionConfigBean positionConfig) {
            // A worker destroyed while the config request was in flight gets no listener callback
            // at all.
            if (isDestroyed()) {
                return;
            }
            if (!isPreload()) {
                // 非预加载时，优先使用缓存中已加载的 loader
                vAdPosId = positionConfig.getVAdPosId();
                // A non-empty virtual ID replaces the physical ID as the cache key; an empty or
                // null vAdPosId makes currentPosId equal the physical position ID.
                if (TextUtils.isEmpty(getVAdPosId())) {
                    currentPosId = getPhysicalPosId();
                } else {
                    currentPosId = getVAdPosId();
                }

                // A hit wraps the existing loader in a cached group instead of building a new
                // chain from the config items.
                AdLoader loader = AdLoaderCache.getInstance().getLoader(currentPosId);
                if (loader != null) {
                    CachedGroupParams param = new CachedGroupParams();
                    param.setAdWorker(AdWorker.this);
                    param.setPositionId(getPhysicalPosId());
                    param.setAdListener(getAdListener(AdWorker.this));
                    param.setContext(getContext(AdWorker.this));
                    param.setParams(getParams(AdWorker.this));
                    param.setStgId(positionConfig.getStgId());
                    param.setSessionId(loader.getSessionId());
                    param.setAdPositionType(positionConfig.getAdPositionType());
                    // The worker that first produced the loader is also marked loaded, so it and
                    // this worker both report a loaded state.
                    if (loader.getTargetWorker() != null) {
                        loader.getTargetWorker().loaded = true;
                    }
                    StratifyGroup stratifyGroup = CachedGroupFactory.create(param, loader);
                    setStratifyGroup(AdWorker.this, stratifyGroup);
                    // loaded is set before the cached group loads; the loading flag is cleared
                    // later, when the wrapped listener receives onAdLoaded or onAdFailed.
                    loaded = true;
                    appendDebugLog("广告源：" + loader.getSource().getSourceType());
                    appendDebugLog("策略中的优先级：" + loader.getPriorityS());
                    appendDebugLog("优先级中的权重：" + loader.getWeightL());
                    appendDebugLog("是否从缓存获取：" + true);
                    appendDebugLog("广告源ID：" + loader.getPositionId());
                    getStratifyGroup(AdWorker.this).load();
                    return;
                }
            }
            //预加载操作或缓存未命中
            int adPositionType = positionConfig.getAdPositionType();
            // The timeout for this position type is copied into every statistics bean below; the
            // delayed flag reset further down uses the group timeout instead.
            int adTimeout = ProductPositionManager.getInstance().getPositionTypeConfig(adPositionType).timeout;
            // createTime is the config start time that load() stored under this requestId before
            // the request went out.
            StatisticsHolder stat = getStatistics(requestId);
            long createTime = stat.getConfigStartTime();
            // 配置为空且有策略ID时，上报后回调广告失败
            if (positionConfig.isEmpty() &&
                    !TextUtils.isEmpty(positionConfig.getStgId())) {
                // The network flag is "0" when the config came from cache and "1" otherwise; error
                // code 0 marks the config request itself as successful, even though no ad will
                // load.
                StatisticsBean statisticsAdBean = new StatisticsBean();
                statisticsAdBean.setRequestId(requestId);
                statisticsAdBean.setPositionId(getPhysicalPosId());
                statisticsAdBean.setCpAdPosId(positionConfig.getCpAdPosId());
                statisticsAdBean.setVAdPosId(positionConfig.getVAdPosId());
                statisticsAdBean.setAdPosName(positionConfig.getAdPosName());
                statisticsAdBean.setAdPositionType(positionConfig.getAdPositionType());
                statisticsAdBean.setStartTime(createTime);
                statisticsAdBean.setNetworkRequest(positionConfig.isCache() ? "0" : "1");
                statisticsAdBean.setStgId(positionConfig.getStgId());
                statisticsAdBean.setFinishTime(System.currentTimeMillis());
                statisticsAdBean.setErrorCode(0);
                statisticsAdBean.setAdTimeout(adTimeout);
                StatisticsReporter.reportConfigRequest(statisticsAdBean);
                // The failure is posted through TaskExecutor rather than called inline, and it
                // uses the position name as the message; the wrapper then clears the loading flag.
                TaskExecutor.post(() -> {
                    appendDebugLog(positionConfig.getAdPosName());
                    if (getAdListener(AdWorker.this) != null) {
                        getAdListener(AdWorker.this).onAdFailed(positionConfig.getAdPosName());
                    }
                });
                return;
            }

            // The ad load phase starts here. reportStatistics later subtracts this stored start
            // time from the loader's finish time to get the load duration.
            long stratifyStartTime = System.currentTimeMillis();
            stat.setLoadStartTime(stratifyStartTime);
            // This bean is kept in the holder and not reported now; reportStatistics sends it only
            // if no loader exists when it runs.
            StatisticsBean statisticsAdBean = new StatisticsBean();
            statisticsAdBean.setRequestId(requestId);
            statisticsAdBean.setPositionId(getPhysicalPosId());
            statisticsAdBean.setCpAdPosId(positionConfig.getCpAdPosId());
            statisticsAdBean.setVAdPosId(positionConfig.getVAdPosId());
            statisticsAdBean.setAdPosName(positionConfig.getAdPosName());
            statisticsAdBean.setAdPositionType(positionConfig.getAdPositionType());
            statisticsAdBean.setStartTime(stratifyStartTime);
            statisticsAdBean.setNetworkRequest("1");
            statisticsAdBean.setStgId(positionConfig.getStgId());
            statisticsAdBean.setAdTimeout(adTimeout);
            ArrayList<PositionConfigBean.PositionConfigItem> adConfig = positionConfig.getAdConfig();
            // Records the priority of the last config item. For example, items with priorities 1,
            // 2 and 3 give lastPriority "3". The guard leaves it unset for a null or empty list.
            if (adConfig != null && adConfig.size() > 0) {
                statisticsAdBean.setLastPriority(String.valueOf(adConfig.get(adConfig.size() - 1).getPriorityS()));
            }
            stat.setStatisticsBean(statisticsAdBean);

            // A second bean reports the config request itself, spanning from the config start time
            // to now; unlike the pending bean, its network flag follows isCache().
            StatisticsBean statBeanRequest = new StatisticsBean();
            statBeanRequest.setRequestId(requestId);
            statBeanRequest.setPositionId(getPhysicalPosId());
            statBeanRequest.setCpAdPosId(positionConfig.getCpAdPosId());
            statBeanRequest.setVAdPosId(positionConfig.getVAdPosId());
            statBeanRequest.setAdPosName(positionConfig.getAdPosName());
            statBeanRequest.setAdPositionType(positionConfig.getAdPositionType());
            statBeanRequest.setStartTime(createTime);
            statBeanRequest.setNetworkRequest(positionConfig.isCache() ? "0" : "1");
            statBeanRequest.setStgId(positionConfig.getStgId());
            statBeanRequest.setFinishTime(System.currentTimeMillis());
            statBeanRequest.setErrorCode(0);
            statBeanRequest.setAdTimeout(adTimeout);
            StatisticsReporter.reportConfigRequest(statBeanRequest);

            // These debug lines are kept only when SceneAdSdk.isDebug() is true; see
            // appendDebugLog.
            appendDebugLog("产品位ID：" + getProductPosId(AdWorker.this));
            appendDebugLog("物理位ID：" + getPhysicalPosId());
            appendDebugLog("全局物理位ID：" + positionConfig.getCpAdPosId());
            appendDebugLog("虚拟广告位ID：" + positionConfig.getVAdPosId());
            appendDebugLog("广告位名称：" + positionConfig.getAdPosName());
            appendDebugLog("策略ID：" + positionConfig.getStgId());
            LogUtils.logd(LOG_TAG, "产品位ID：" + getProductPosId(AdWorker.this) + "，物理位ID：" + getPhysicalPosId()+ "广告配置请求成功");
            LogUtils.logd(LOG_TAG, "产品位ID：" + getProductPosId(AdWorker.this) + "，物理位ID：" + getPhysicalPosId()+ "广告配置间隔时间:" + positionConfig.getIntervalTime()+"秒");
            if (positionConfig.getAdConfig() != null) {
                LogUtils.logd(LOG_TAG, "产品位ID：" + getProductPosId(AdWorker.this) + "，物理位ID：" + getPhysicalPosId() + "广告配置数组:" + positionConfig.getAdConfig().toString());
            }
            // currentPosId is set again here because the preload path skips the earlier
            // assignment.
            vAdPosId = positionConfig.getVAdPosId();
            if (TextUtils.isEmpty(getVAdPosId())) {
                currentPosId = getPhysicalPosId();
            } else {
                currentPosId = getVAdPosId();
            }
            // This destroys any previous chain first; a null item list leaves no group, which
            // sends control into the failure branch below.
            createStratifyGroup(requestId, positionConfig);
            // Null means the config had no item list or the factory built no group. The failure is
            // posted to the listener, which clears the loading flag, and reported with error type
            // 2.
            if (getStratifyGroup(AdWorker.this) == null) {
                LogUtils.loge(LOG_TAG, "产品位ID：" + getProductPosId(AdWorker.this) + "，物理位ID：" + getPhysicalPosId() + "，广告配置解析获取loader为空");
                TaskExecutor.post(() -> {
                    if (getAdListener(AdWorker.this) != null) {
                        getAdListener(AdWorker.this).onAdFailed("产品位ID：" + getProductPosId(AdWorker.this) + "，物理位ID：" + getPhysicalPosId() + "，广告配置解析获取loader为空");
                    }
                });
                ErrorReporter.getInstance(getContext(AdWorker.this)).report(2, getPhysicalPosId(), "", "", "广告配置解析获取loader为空");
                return;
            }
            // createTime is overwritten with the moment the chain became ready, replacing the
            // construction time.
            setCreateTime(AdWorker.this, System.currentTimeMillis());
            // This must run after createStratifyGroup, because it walks the new chain to choose
            // the load mode label.
            updateExecutionMode(requestId);

            LogUtils.logd(LOG_TAG, "开始第一个广告分层组加载 物理位ID:" + getProductPosId(AdWorker.this));
            getStratifyGroup(AdWorker.this).load();
            // Fallback reset: after the first group's timeout times the number of groups, the
            // loading flag is cleared even if no callback arrived. For example, a timeout of 5000
            // and 3 groups give a delay of 15000. compareAndSet makes the reset a no-op if a
            // callback already cleared the flag.
            final int stratifySize = AdWorker.this.getStratifyCount();
            // 所有分层组的超时时间过后，解除加载中状态
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoadingFlag(AdWorker.this).compareAndSet(true, false);
                }
            }, getStratifyGroup(AdWorker.this).getTimeout() * stratifySize);
        }

        /**
         * Reports the failed config request with its error code, message and timing, and files an
         * error of type 3. It then posts onAdFailed with the same message, and the wrapper clears
         * the loading flag.
         */
        @Override
        public void onConfigFailed(int errorCode, final String errorMsg) {
            if (isDestroyed()) {
                return;
            }
            StatisticsHolder stat = getStatistics(requestId);
            long createTime = stat.getConfigStartTime();
            LogUtils.loge(null, getPhysicalPosId() + errorMsg);
            // The elapsed time is only logged here; the bean carries the raw start and finish
            // times.
            long offset = System.currentTimeMillis() - createTime;
            LogUtils.logi(null, "请求广告" + getPhysicalPosId() + "配置耗时： " + offset);
            StatisticsBean statisticsAdBean = new StatisticsBean();
            statisticsAdBean.setRequestId(requestId);
            statisticsAdBean.setPositionId(getPhysicalPosId());
            statisticsAdBean.setStartTime(createTime);
            statisticsAdBean.setFinishTime(System.currentTimeMillis());
            statisticsAdBean.setNetworkRequest("1");
            statisticsAdBean.setErrorCode(errorCode);
            statisticsAdBean.setErrorMessage(errorMsg);
            StatisticsReporter.reportConfigRequest(statisticsAdBean);
            ErrorReporter.getInstance(getContext(AdWorker.this)).report(3, getPhysicalPosId(), "", "", errorMsg);
            TaskExecutor.post(() -> {
                appendDebugLog(errorMsg);
                if (getAdListener(AdWorker.this) != null) {
                    getAdListener(AdWorker.this).onAdFailed(errorMsg);
                }
            });
        }
    }

    /**
     * Set by destroy(). load(), both config callbacks and the posted showAd task all check it and
     * stop.
     */
    public volatile AtomicBoolean destroyed = new AtomicBoolean();
    public Context context;
    /**
     * Set when a cached loader is reused, either by this worker or by another worker that hands
     * this worker's loader out through getTargetWorker().
     */
    public boolean loaded;
    /**
     * Construction time at first; onConfigLoaded replaces it with the time the group chain became
     * ready.
     */
    public long createTime;
    /**
     * Stamped in load() before the config lookup; createStratifyGroup passes the time elapsed
     * since then to the group factory.
     */
    public long loadStartTime;
    public AdWorkerParams params;
    public SceneAdRequest request;
    public StratifyGroup stratifyGroup;
    /**
     * Per-request statistics holders, created on first lookup by getStatistics.
     */
    public final HashMap<String, StatisticsHolder> statisticsMap = new HashMap<>();
    public String vAdPosId;
    /**
     * The virtual ID when the config provides one, otherwise the physical ID; used as the key for
     * AdLoaderCache.
     */
    public String currentPosId;
    public IAdListener adListener;
    /**
     * Null unless request.c() is a known product position.
     */
    public final String productPosId;
    /**
     * Mapped from productPosId when one exists; otherwise request.c() itself.
     */
    public final String physicalPosId;
    /**
     * Prevents overlapping loads. load() sets it with compareAndSet(false, true), and the listener
     * wrapper, the delayed reset in the callback and resetLoading clear it.
     */
    public final AtomicBoolean loading;
    /**
     * Once set by preload() it is not cleared anywhere in this class, so later load() calls also
     * skip the cache lookup in the config callback.
     */
    public boolean preload;
    /**
     * Created lazily by appendDebugLog or getDebugLog.
     */
    public StringBuilder debugLog;

    public AdWorkerParams getAdParams() {
        return params;
    }

    public String getPhysicalPosId() {
        return physicalPosId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Delegates with no params and no listener; a wrapper around a null listener is still
     * installed.
     */
    public AdWorker(final Context context, @NonNull final SceneAdRequest request) {
        this(context, request, null, null);
    }

    public AdWorker(final Context context, @NonNull final SceneAdRequest request,
                    final AdWorkerParams params) {
        this(context, request, params, null);
    }

    /**
     * Classifies request.c() as a product or physical position. For example, a product ID P maps
     * to its physical ID through ProductPositionManager, while an unknown ID is used directly as
     * the physical ID.
     */
    public AdWorker(final Context context, @NonNull final SceneAdRequest request, final AdWorkerParams params, final IAdListener listener) {
        this.context = context;
        if (ProductPositionManager.getInstance().isProductPosition(request.c())) {
            this.productPosId = request.c();
            this.physicalPosId = ProductPositionManager.getInstance().getPhysicalPosId(productPosId);
        } else {
            this.productPosId = null;
            this.physicalPosId = request.c();
        }
        this.params = params;
        // This always installs a wrapper, so adListener is non-null even when listener is null.
        this.setAdListener(listener);
        this.request = request;
        createTime = System.currentTimeMillis();
        loading = new AtomicBoolean(false);
    }

    /**
     * The flag must be set before load(), so the config callback skips the cache lookup and the
     * factory receives isPreload true.
     */
    public void preload() {
        preload = true;
        load();
    }

    /**
     * compareAndSet leaves the flag unchanged if it was already false, so clearing twice is
     * harmless.
     */
    private void clearLoadingFlag() {
        loading.compareAndSet(true, false);
    }

    /**
     * Looks only at the head of the chain; a hybrid group supplies its preferred loader instead of
     * its own.
     */
    public AdLoader getAdLoader() {
        StratifyGroup stratifyGroup = this.stratifyGroup;
        if (stratifyGroup != null) {
            if (stratifyGroup instanceof HybridStratifyGroup) {
                return ((HybridStratifyGroup) stratifyGroup).getPreferredAdLoader();
            } else {
                return stratifyGroup.getAdLoader();
            }
        }
        return null;
    }

    public String getVAdPosId() {
        return vAdPosId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isDestroyed() {
        return destroyed.get();
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean hasAdLoader() {
        return getAdLoader() != null;
    }

    public boolean supportsNativeRender() {
        return getAdLoader() != null
                && getAdLoader().isSupportNativeRender();
    }

    /**
     * The first three checks run in a fixed order, and none of them sets the loading flag, so a
     * rejected call leaves the flag as it was. After the flag is taken, every branch ends in a
     * listener callback or a group load.
     */
    public void load() {
        // SDK 未初始化时直接回调失败
        if (!SceneAdSdk.hasSdkInit()) {
            if (adListener != null) {
                adListener.onAdFailed("pleases init sdk first");
            }
            return;
        }
        // load的时候，已经调用销毁方法
        if (isDestroyed()) {
            LogUtils.loge(LOG_TAG, "AdWorker 已经执行destroy() 了");
            return;
        }
        // 当前worker正在加载中
        if (!loading.compareAndSet(false, true)) {
            LogUtils.loge(LOG_TAG, "当前 AdWorker 正在加载中，拦截load重复加载");
            return;
        }
        // 找到广告栈中的loader,有且没有展示.直接回调onLoad
        if (isAllFinished() || getAdLoader() == null || getAdLoader().isHasTransferShow()) {
            loadStartTime = System.currentTimeMillis();
            // This uses a config cached from an earlier request, so a cache hit avoids the config
            // request entirely. Unlike the callback path, it does not check isPreload.
            PositionConfigBean configBean = PositionConfigCache.getConfig(physicalPosId);
            if (configBean != null) {
                // 标签位优先
                vAdPosId = configBean.getVAdPosId();
                if (TextUtils.isEmpty(getVAdPosId())) {
                    currentPosId = physicalPosId;
                } else {
                    currentPosId = getVAdPosId();
                }
                //判断虚拟位id是否预加载过
                AdLoader loader = AdLoaderCache.getInstance().getLoader(currentPosId);
                if (loader != null) {
                    CachedGroupParams param = new CachedGroupParams();
                    param.setAdWorker(this);
                    param.setPositionId(getPhysicalPosId());
                    param.setAdListener(adListener);
                    param.setContext(context);
                    param.setParams(params);
                    param.setStgId(configBean.getStgId());
                    param.setSessionId(loader.getSessionId());
                    param.setAdPositionType(configBean.getAdPositionType());
                    if (loader.getTargetWorker() != null) {
                        loader.getTargetWorker().loaded = true;
                    }
                    // The new cached group replaces the chain without destroying the previous one
                    // first.
                    this.stratifyGroup = CachedGroupFactory.create(param, loader);
                    loaded = true;
                    appendDebugLog("广告源：" + loader.getSource().getSourceType());
                    appendDebugLog("策略中的优先级：" + loader.getPriorityS());
                    appendDebugLog("优先级中的权重：" + loader.getWeightL());
                    appendDebugLog("是否从缓存获取：" + true);
                    appendDebugLog("广告源ID：" + loader.getPositionId());
                    this.stratifyGroup.load();
                    return;
                }
            }
            LogUtils.logv(LOG_TAG, physicalPosId + "广告配置开始请求数据");
            // Each config request gets a fresh request ID. Its start time is stored before the
            // request, so the callback can compute durations from it.
            String requestId = StatisticsReporter.newRequestId();
            this.getStatistics(requestId).setConfigStartTime(System.currentTimeMillis());
            // productPosId is null for plain physical positions.
            PositionConfigRequester.getInstance(context).requestConfig(productPosId, physicalPosId, new AdWorkerConfigCallback(requestId));
        } else {
            if (getAdLoader() != null && !getAdLoader().isHasTransferShow()) {
                LogUtils.loge(LOG_TAG, "当前 AdWorker 有广告填充但未展示，拦截load重复加载");
                if (adListener != null) {
                    // Repeating onAdLoaded also clears the loading flag taken just above through
                    // the wrapper.
                    adListener.onAdLoaded();
                }
            }
        }
    }

    /**
     * Walks the chain, treating concurrency below 2 as a single-loader group and 2 or more as a
     * multi-loader group, and stops early once both kinds are seen. The label also depends on
     * whether the head is a hybrid group with a partner. For example, concurrencies 1 and 3
     * without a partner give "串并行", and all groups at 1 with a partner give "并行". An empty chain
     * falls into the single-loader labels.
     */
    private void updateExecutionMode(String requestId) {
        StratifyGroup stratifyGroup = this.stratifyGroup;
        boolean isMixExecution = stratifyGroup instanceof HybridStratifyGroup
                && ((HybridStratifyGroup) stratifyGroup).getPartnerGroup() != null;
        // 分别记录是否存在多 loader 的分层组和单 loader 的分层组
        boolean hasMultiLoaderGroup = false;
        boolean hasSingleLoaderGroup = false;
        while (stratifyGroup != null) {
            if (stratifyGroup.getConcurrency() < 2) {
                hasSingleLoaderGroup = true;
            } else {
                hasMultiLoaderGroup = true;
            }
            if (hasSingleLoaderGroup && hasMultiLoaderGroup) {
                break;
            }
            stratifyGroup = stratifyGroup.getNextGroup();
        }
        String loadMode;
        if (hasMultiLoaderGroup) {
            loadMode = isMixExecution ? "混合串并行" : "串并行";
        } else {
            loadMode = isMixExecution ? "并行" : "串行";
        }
        getStatistics(requestId).setLoadMode(loadMode);
    }

    /**
     * Returns 0 when there is no chain; used to scale the fallback reset delay in the config
     * callback.
     */
    public int getStratifyCount() {
        int size = 0;
        StratifyGroup stratifyGroup = this.stratifyGroup;
        while (stratifyGroup != null) {
            size++;
            stratifyGroup = stratifyGroup.getNextGroup();
        }
        return size;
    }

    public AdSource getAdSource() {
        AdLoader loader = getAdLoader();
        return loader != null ? loader.getSource() : null;
    }

    public String getCurrentPosId() {
        return currentPosId;
    }

    /**
     * Outside debug mode this returns an empty string, because appendDebugLog never appends there.
     */
    public String getDebugLog() {
        if (debugLog == null) {
            debugLog = new StringBuilder("");
        }
        return debugLog.toString();
    }

    /**
     * The previous chain is destroyed before it is replaced. offset is the time since load()
     * stamped loadStartTime; for example, a stamp at 1000 and a config at 1300 give 300.
     */
    private void createStratifyGroup(String requestId, final PositionConfigBean positionConfig) {
        ArrayList<PositionConfigBean.PositionConfigItem> items = positionConfig.getAdConfig();
        if (stratifyGroup != null) {
            stratifyGroup.destroy();
        }
        if (items == null) {
            stratifyGroup = null;
            return;
        }
        long offset = System.currentTimeMillis() - loadStartTime;
        stratifyGroup = StratifyGroupFactory.create(
                requestId,
                isPreload(),
                context,
                this,
                physicalPosId,
                positionConfig,
                adListener,
                params,
                request,
                offset);
    }

    /**
     * The holder is created on demand, so counting before the config arrives is allowed and starts
     * from the holder's initial count.
     */
    public void recordShow(String requestId) {
        StatisticsHolder stat = getStatistics(requestId);
        int count = stat.getShowCount();
        stat.setShowCount(count + 1);
    }

    public void recordRequest(String requestId) {
        StatisticsHolder stat = getStatistics(requestId);
        stat.setRequestCount(stat.getRequestCount() + 1);
    }

    public int getRequestCount(String requestId) {
        return getStatistics(requestId).getRequestCount();
    }

    public String getLoadMode(String requestId) {
        return getStatistics(requestId).getLoadMode();
    }

    /**
     * Outside debug mode nothing is stored and a fixed marker string is returned instead of the
     * log; the callers in this class ignore the return value.
     */
    public String appendDebugLog(String debugText) {
        if (!SceneAdSdk.isDebug()) {
            return "非测试环境不输出";
        }
        if (debugLog == null) {
            debugLog = new StringBuilder("");
        }
        debugLog.append(debugText);
        debugLog.append("\n");
        return debugLog.toString();
    }

    /**
     * Reports at most once per request ID. With a loader, it fills the loader's bean and uses the
     * loader's finish time minus the stored load start, so 1000 and 1800 give 800. Without a
     * loader, it falls back to the pending bean saved in onConfigLoaded, with a show count of 0.
     * If neither exists, the reported flag stays false, so a later call can still report.
     */
    public void reportStatistics(String requestId) {
        StatisticsHolder stat = getStatistics(requestId);
        boolean reported = stat.isReported();
        int showCount = stat.getShowCount();
        int reqCount = stat.getRequestCount();
        String loadMode = stat.getLoadMode();
        StatisticsBean pendingBean = stat.getStatisticsBean();
        // 统计信息没有上报
        if (!reported) {
            AdLoader loader = getAdLoader();
            if (loader != null) {
                StatisticsBean statisticsAdBean = loader.getStatisticsAdBean();
                statisticsAdBean.setShowCount(showCount);
                statisticsAdBean.setRequestCount(reqCount);
                statisticsAdBean.setLoadMode(loadMode);

                long requestTime = stat.getLoadStartTime();
                StatisticsReporter.reportLoadResult(statisticsAdBean, statisticsAdBean.getLoadFinishTime() - requestTime);
                stat.setReported(true);
            } else {
                if (pendingBean != null) {
                    pendingBean.setShowCount(0);
                    pendingBean.setRequestCount(reqCount);
                    pendingBean.setLoadMode(loadMode);
                    pendingBean.setFinishTime(System.currentTimeMillis());
                    StatisticsReporter.reportLoadResult(pendingBean, pendingBean.getLoadDuration());
                    stat.setReported(true);
                }
            }
        }
    }

    /**
     * The group is read inside the posted task, so a destroy() or chain swap that happens before
     * the task runs is honoured. adHashCode is passed unchanged to the group.
     */
    public void showAd(final Activity activity, final int adHashCode) {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    StratifyGroup group = stratifyGroup;
                    if (group != null) {
                        group.show(activity, adHashCode);
                    }
                }
            }
        });
    }

    public void show(Activity activity) {
        // Uses -1 as the ad hash code.
        showAd(activity, -1);
    }

    /**
     * Always marks the worker destroyed. It tears down the chain and drops context and params only
     * when all groups finished or the current loader was already shown; otherwise it returns with
     * the chain in place, and only the flag stops later work.
     */
    public void destroy() {
        LogUtils.logd("xmscenesdk_StratifyGroup_", this + "执行了destroy");
        destroyed.set(true);
        if (!isAllFinished()) {
            if (getAdLoader() == null || !getAdLoader().isHasTransferShow()) {
                return;
            }
        }
        if (stratifyGroup != null) {
            stratifyGroup.destroy();
            stratifyGroup = null;
        }
        context = null;
        params = null;
    }

    /**
     * A null path is logged and ignored; any other path is logged through its a() and b() values
     * and handed to request.a.
     */
    public void updateAdPath(SceneAdPath path) {
        if (path == null) {
            LogUtils.logw(null, "updateAdPath: path is null");
            return;
        }
        LogUtils.logi(null, "updateAdPath,entrance : " + path.a() + ", source : "
                + path.b());
        request.a(path);
    }

    public AdInfo getAdInfo() {
        AdLoader loader = getAdLoader();
        return loader != null ?
                loader.getAdInfo() : null;
    }

    public NativeAd<?> getNativeAdData() {
        AdLoader loader = getAdLoader();
        return loader != null ?
                loader.getNativeADData() : null;
    }


    /**
     * Each call replaces the previous wrapper. Both overrides delegate to super first and then
     * clear the loading flag, so any finished or failed load frees the worker for the next load().
     */
    public void setAdListener(IAdListener listener) {
        this.adListener = new AdListenerWrapper(listener) {
            @Override
            public void onAdFailed(String errorMsg) {
                super.onAdFailed(errorMsg);
                clearLoadingFlag();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                clearLoadingFlag();
            }

        };
    }

    /**
     * Get-or-create: repeated IDs share one holder, and a null ID is a valid HashMap key here.
     */
    private StatisticsHolder getStatistics(String requestId) {
        StatisticsHolder stat;
        if (statisticsMap.containsKey(requestId)) {
            stat = statisticsMap.get(requestId);
        } else {
            stat = new StatisticsHolder();
            statisticsMap.put(requestId, stat);
        }
        return stat;
    }

    /**
     * A missing chain counts as finished. The walk stops at the first unfinished group, so, for
     * example, groups finished, unfinished, finished give false.
     */
    public boolean isAllFinished() {
        if (stratifyGroup == null) {
            return true;
        }
        StratifyGroup group = stratifyGroup;
        while (group != null) {
            if (group.isFinished()) {
                group = group.getNextGroup();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * These static helpers read and write the fields and private methods above; each setter
     * returns the value it assigned.
     */
    public static String getVAdPosId(AdWorker worker) {
        return worker.vAdPosId;
    }

    public static String setVAdPosId(AdWorker worker, String vAdPosId) {
        worker.vAdPosId = vAdPosId;
        return vAdPosId;
    }

    public static String getProductPosId(AdWorker worker) {
        return worker.productPosId;
    }

    public static String getPhysicalPosId(AdWorker worker) {
        return worker.physicalPosId;
    }

    public static AtomicBoolean getLoadingFlag(AdWorker worker) {
        return worker.loading;
    }

    public static boolean isPreload(AdWorker worker) {
        return worker.preload;
    }

    public static StratifyGroup getStratifyGroup(AdWorker worker) {
        return worker.stratifyGroup;
    }

    public static StratifyGroup setStratifyGroup(AdWorker worker, StratifyGroup stratifyGroup) {
        worker.stratifyGroup = stratifyGroup;
        return stratifyGroup;
    }

    public static IAdListener getAdListener(AdWorker worker) {
        return worker.adListener;
    }

    public static boolean setLoaded(AdWorker worker, boolean loaded) {
        worker.loaded = loaded;
        return loaded;
    }

    /**
     * The copy shares context, request and params but gets a new loading flag, empty statistics
     * and a wrapper around a null listener; the listener, chain and loaded state are not carried
     * over.
     */
    public static AdWorker copy(AdWorker worker) {
        return new AdWorker(worker.context, worker.request, worker.params);
    }

    public static long setCreateTime(AdWorker worker, long createTime) {
        worker.createTime = createTime;
        return createTime;
    }

    public static void updateExecutionMode(AdWorker worker, String requestId) {
        worker.updateExecutionMode(requestId);
    }

    public static void createStratifyGroup(AdWorker worker, String requestId, PositionConfigBean positionConfig) {
        worker.createStratifyGroup(requestId, positionConfig);
    }

    public static StatisticsHolder getStatistics(AdWorker worker, String requestId) {
        return worker.getStatistics(requestId);
    }

    public static Context getContext(AdWorker worker) {
        return worker.context;
    }

    public static AdWorkerParams getParams(AdWorker worker) {
        return worker.params;
    }

    /**
     * Clears the loading flag from outside; a no-op when no load is running.
     */
    public static void resetLoading(AdWorker worker) {
        worker.clearLoadingFlag();
    }
}
