/*
 * A payment channel. T is what getPayListChanel hands to its success callback, and errors arrive
 * as an integer code with a message.
 */
package cn.seldenia.legend.htool.exchange;

import android.app.Activity;
import android.content.Context;

import cn.seldenia.legend.htool.htool_model.deal_param.DealParam;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A payment channel. In Java so that Kotlin callers may read isImmediacyToPay as a property.
 */
public interface DealHelperDefine<T> {
    void toPay(Context mContext, DealParam mParam);

    void init(Activity activity);

    void onPayIngVersion(int mVersion);

    boolean isImmediacyToPay();

    /**
     * Both callbacks are Kotlin function types, so Java implementations must return Unit.INSTANCE
     * from them.
     */
    void getPayListChanel(DealParam mParam, Function1<T, Unit> mISuccess, Function2<Integer, String, Unit> mIError);

    void queryHistoryOrder(Activity activity, boolean ignoredConsumed);

    void onDestroy();

    void setPlayResultListener(OnDealListener l);

    OnDealListener getPlayResListener();
}
