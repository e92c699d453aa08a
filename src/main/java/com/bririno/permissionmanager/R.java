package com.bririno.permissionmanager;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0c006c;
        public static final int permission_close = 0x7f0c03d0;
        public static final int permission_confirm = 0x7f0c03d1;
        public static final int permission_setting = 0x7f0c03d3;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 0x7f0d0000;
        public static final int AppTheme = 0x7f0d0001;
        public static final int CustomDialog = 0x7f0d0002;
        public static final int myDialog = 0x7f0d006a;
        public static final int translucentDialog = 0x7f0d0078;
    }
}
