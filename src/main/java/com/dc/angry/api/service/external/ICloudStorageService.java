/*
 * Declares asynchronous string key-value cloud storage: save, fetch and delete by key, each
 * returning an ITask. Failures are described by CloudStorageExFactory constants, which build
 * CLoudStorageEx instances carrying the constant's code and message.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface ICloudStorageService {
    /**
     * 存储数据，仅支持字符串
     *
     * @param key
     * @param value
     * @return
     */
    ITask<Void> saveData(String key, String value);

    /**
     * 获取云存储类型的Value
     *
     * @param key
     * @return
     */
    ITask<String> getData(String key);

    /**
     * 删除云存储Key
     *
     * @param key
     * @return
     */
    ITask<Void> deleteData(String key);

    enum CloudStorageExFactory implements IExFactory<CLoudStorageEx> {

        /**
         * 请求云服务，返回了失败的结果
         **/
        CLOUD_STORAGE_CODE_ERROR(913001, "请求云服务，返回了失败的结果"),

        /**
         * 解析数据异常
         **/
        CLOUD_STORAGE_DATA_ERROR(913002, "解析数据异常"),

        /**
         * 传入的参数异常
         **/
        CLOUD_STORAGE_PARAMS_ERROR(913003, "传入的参数异常"),
        ;


        /**
         * Each constant keeps its code and message in these final fields, and every exception the
         * constant creates reuses them.
         */
        private final int code;
        private final String message;

        CloudStorageExFactory(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        @Override
        public CLoudStorageEx create() {
            return create(null);
        }


        @Override
        public CLoudStorageEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public CLoudStorageEx create(Throwable cause, Integer subCode, String subMessage) {
            return new CLoudStorageEx(message, code, cause, subCode, subMessage);
        }
    }

    class CLoudStorageEx extends DcEx {
        /**
         * Public constructor, unlike the sibling exception types, so instances can be created
         * directly without going through the factory.
         */
        public CLoudStorageEx(String msg, int code, Throwable cause, Integer subCode, String subMessage) {
            super(msg, code, cause, subCode, subMessage);
        }
    }
}
