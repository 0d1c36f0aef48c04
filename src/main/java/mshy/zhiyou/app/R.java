package mshy.zhiyou.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int select_langue=0x7f050000;
        public static final int select_server=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int black_status_bar_bg=0x7f020001;
        public static final int bookbg=0x7f020002;
        public static final int chat_next_page_nor=0x7f020003;
        public static final int chat_next_page_over=0x7f020004;
        public static final int chat_prev_page_nor=0x7f020005;
        public static final int chat_prev_page_over=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int list_corner=0x7f020008;
        public static final int next=0x7f020009;
        public static final int pre=0x7f02000a;
        public static final int viewnews=0x7f02000b;
    }
    public static final class id {
        public static final int AdLinearLayout=0x7f070006;
        public static final int booktitle=0x7f070000;
        public static final int bottom=0x7f070004;
        public static final int bottom_bar=0x7f070005;
        public static final int buttom=0x7f070003;
        public static final int contentTitle=0x7f070008;
        public static final int listView1=0x7f07000a;
        public static final int nextitem=0x7f070009;
        public static final int preitem=0x7f070007;
        public static final int viewnews=0x7f070001;
        public static final int wv=0x7f070002;
    }
    public static final class layout {
        public static final int book_row=0x7f030000;
        public static final int bookcontent=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class raw {
        public static final int big52gb=0x7f040000;
        public static final int dbp=0x7f040001;
        public static final int gb2big5=0x7f040002;
    }
    public static final class string {
        public static final int alert_dialog_cancel=0x7f06000b;
        public static final int alert_dialog_hide=0x7f06000a;
        public static final int app_name=0x7f060000;
        public static final int book_url=0x7f060001;
        public static final int book_url1=0x7f060003;
        public static final int cancel=0x7f060006;
        public static final int langue_choice=0x7f060007;
        public static final int ok=0x7f060005;
        public static final int progressbar=0x7f060009;
        public static final int server_choice=0x7f060008;
        public static final int url_base=0x7f060002;
        public static final int url_base1=0x7f060004;
    }
}
