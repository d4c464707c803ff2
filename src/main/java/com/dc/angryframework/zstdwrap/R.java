package com.dc.angryframework.zstdwrap;

public final class R {
    private R() {
        // 不允许任何人实例化
    }
    public static final class string {
        public static int app_name = 2131689537;
        private string(){}
    }
}
