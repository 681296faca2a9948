/*
 * Carries one payment order's fields and serializes them with Gson, so each field leaves under its
 * @SerializedName key rather than its Java name. Construction also fills four fixed fields: the
 * app name from AppUtils, the package name from LuContext.getContext(), and the literal "android"
 * twice, so LuContext must hold a context before any DealParam is created. orderInfo() yields the
 * JSON string, and toMap() parses that string back into a flat String map. The Google Pay query
 * flag lives in the shared GooglePayHolder singleton rather than in the instance, so it never
 * appears in the JSON.
 */
package cn.seldenia.legend.htool.htool_model.deal_param;

import cn.seldenia.legend.htool.htool_context.LuContext;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DealParam implements Serializable {
    public static final String TAG = "DealParam";

    /**
     * id	预充值流水号
     */
    @SerializedName("changeid")
    private String mPayId = "";

    /**
     * order 游戏侧流水订单号
     */
    @SerializedName("order")
    private String mOrder = "";

    /**
     * pay 支付类型
     */
    @SerializedName("pay")
    private String mPayType = "";

    /**
     * money 金额
     */
    @SerializedName("money")
    private String mMoney = "";

    /**
     * 角色等级
     */
    @SerializedName("level")
    private String mLevel = "";

    /**
     * 角色名称
     */
    @SerializedName("rolename")
    private String mRoleName = "";

    /**
     * 角色id
     */
    @SerializedName("role_id")
    private String mRoleId = "";

    /**
     * 服务器名
     */
    @SerializedName("server")
    private String mServer = "";

    /**
     * 备注信息
     */
    @SerializedName("info")
    private String mInfo = "";

    /**
     * 扩展字段
     */
    @SerializedName("ext")
    private String mExt = "";

    /**
     * uid 用户id
     */
    @SerializedName("uid")
    private String mUId = "";

    /**
     * token 用户token
     */
    @SerializedName("token")
    private String mToken = "";

    /**
     * app名
     */
    @SerializedName("appname")
    private final String mAppName = AppUtils.getAppName();

    /**
     * type 客户端类型(英文)
     */
    @SerializedName("type")
    private final String mType = "android";

    /**
     * desc 应用包名
     */
    @SerializedName("desc")
    private final String mDesc = LuContext.getContext().getPackageName();

    /**
     * source 客户端名称
     */
    @SerializedName("source")
    private final String mSource = "android";

    /**
     * 是否只是查询历史订单的flag
     */
    @SerializedName("onlyQueryHistory")
    private boolean mOnlyQueryHistory = false;

    /**
     * Leaves every mutable field at its empty-string default and the history-only flag false; the
     * four fixed fields are still computed.
     */
    public DealParam() {

    }

    /**
     * The argument order differs from the field order: info and ext come before server, so callers
     * must match positions exactly. Null arguments are stored as given.
     */
    public DealParam(String payId, String order, String payType, String money, String level,
                     String roleName, String roleId, String info, String ext, String server, String uid,
                     String token, boolean onlyQueryHistory) {
        this.mPayId = payId;
        this.mOrder = order;
        this.mPayType = payType;
        this.mMoney = money;
        this.mLevel = level;
        this.mRoleName = roleName;
        this.mRoleId = roleId;
        this.mInfo = info;
        this.mExt = ext;
        this.mServer = server;
        this.mUId = uid;
        this.mToken = token;
        this.mOnlyQueryHistory = onlyQueryHistory;
    }

    /**
     * The null-to-empty guard is in the payId, order, money, level, roleName, roleId, server and
     * info getters only; getPayType, getExt, getUId and getToken return the field as stored, null
     * included.
     */
    public String getPayId() {
        return mPayId == null ? "" : mPayId;
    }

    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }

    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public String getMoney() {
        return mMoney == null ? "" : mMoney;
    }

    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }


    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }

    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public String getInfo() {
        return mInfo == null ? "" : mInfo;
    }

    public String getExt() {
        return mExt;
    }

    public String getUId() {
        return mUId;
    }

    public String getToken() {
        return mToken;
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * Returns the literal rather than mType; both hold "android", as does getSource().
     */
    public String getType() {
        return "android";
    }

    public String getDesc() {
        return mDesc;
    }

    public String getSource() {
        return "android";
    }

    public String orderInfo() {
        return GsonUtils.toJson(this);
    }

    /**
     * Goes through JSON, so the map keys are the serialized names such as "changeid" and
     * "role_id", and the boolean flag comes back as the text "true" or "false".
     */
    public Map<String, String> toMap() {
        return toMap(orderInfo());
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();

        // Any exception, including a null parse result reaching putAll, is printed and swallowed,
        // so the caller gets an empty map instead of an error.
        try {
            map.putAll(GsonUtils.fromJson(
                    json, new TypeToken<Map<String, String>>() {
                    }.getType()
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Writes to the singleton holder, so the value is seen by every DealParam, not just this one.
     */
    public void toQueryGooglePayOder(boolean target) {
        GooglePayHolder.getInstance().setToQueryGooglePayOrder(target);
    }

    public boolean getToQueryGooglePayOrder() {
        return GooglePayHolder.getInstance().getToQueryGooglePayOrder();
    }
}
