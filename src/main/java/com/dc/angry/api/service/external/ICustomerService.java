/*
 * Declares customer-support operations: showing the support window with a CustomerInfo and an
 * extra map, checking whether it is showing, fetching an unread message count asynchronously and
 * registering an Action1 for count updates. CustomerInfo defaults every string to empty except
 * entranceId, which starts as "DC100", and isFromCache starts false. Failures come from
 * CustomerServiceExFactory constants with 909xxx codes.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.Map;

public interface ICustomerService {

    /**
     * 打开客服界面
     */
    void showCustomer(CustomerInfo _customerInfo, Map<String, Object> extra);

    /**
     * 服务是否打开
     *
     * @return true:打开
     */
    boolean isWindowShowing();

    /**
     * 获取未读消息数量
     *
     * @return
     */
    ITask<Integer> getUnreadMsgCount(CustomerInfo info);

    /**
     * 注册未读消息监听回调
     *
     * @param action
     */
    void registerUnreadCountListener(Action1<Integer> action);

    /* **************************************** 错误码 ***********************************************/

    enum CustomerServiceExFactory implements IExFactory<CustomerServiceEx> {

        /**
         * 调用获取未读消息数量接口时，客户服务还未初始化
         **/
        CUSTOMER_SERVICE_NOT_INIT(909001, "调用获取未读消息数量接口时，客户服务还未初始化"),

        /**
         * 调用获取未读消息数量接口时，发生了异常
         **/
        CUSTOMER_UNREAD_MESSAGE_ERROR(909002, "调用获取未读消息数量接口时，发生了异常"),

        /**
         * SDK发生了未知异常
         **/
        CUSTOMER_UNKNOWN_ERROR(909999, "SDK发生了未知异常"),
        /**
         * The semicolon after the trailing comma closes the constant list so that fields and
         * methods can follow.
         */
        ;

        private final int code;
        private final String message;

        CustomerServiceExFactory(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        @Override
        public CustomerServiceEx create() {
            // Passes a null cause to create(Throwable), so the sub message comes from
            // DcEx.extractSubMessage applied to null.
            return create(null);
        }


        @Override
        public CustomerServiceEx create(Throwable cause) {
            // Derives the sub message from the cause through DcEx.extractSubMessage while subCode
            // stays null.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public CustomerServiceEx create(Throwable cause, Integer subCode, String subMessage) {
            // Every overload ends here, pairing the constant's message and code with whatever
            // cause and sub fields reached it.
            return new CustomerServiceEx(message, code, cause, subCode, subMessage);
        }
    }

    class CustomerServiceEx extends DcEx {

        /**
         * Private, so only code inside ICustomerService, the factory, creates CustomerServiceEx
         * objects.
         */
        private CustomerServiceEx(String msg, int code, Throwable cause, Integer subCode, String subMessage) {
            super(msg, code, cause, subCode, subMessage);
        }
    }

    /* **************************************** 实体类 ***********************************************/

    class CustomerInfo {
        /**
         * 用户ID
         */
        public String uid = "";
        /**
         * 游戏内昵称
         */
        public String roleName = "";
        /**
         * 角色ID
         */
        public String roleId = "";
        /**
         * 区服ID
         */
        public String serverId = "";
        /**
         * 区服名称
         */
        public String serverName = "";
        /**
         * VIP等级
         */
        public String vip = "";
        /**
         * 累充金额
         */
        public String recharge = "";
        /**
         * 语言版本
         */
        public String language = "";

        /**
         * title
         */
        public String title = "";


        /**
         * 场景id
         */
        public String showId = "";

        /**
         * 入口id
         */
        public String entranceId = "DC100";

        /**
         * 是否使用缓存
         */
        public boolean isFromCache = false;
    }

}
