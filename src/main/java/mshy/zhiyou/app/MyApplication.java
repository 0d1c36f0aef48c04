/*
 * Holds the book list for the whole app, so screens can share it through the Application object,
 * plus a gb2big5 field left null here.
 */
package mshy.zhiyou.app;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import util.zhiyou.app.DataBean;

public class MyApplication extends Application {
	
	public List<DataBean> bookItemList = new ArrayList<DataBean>();
	public gb2big5 converter = null;
	
	public List<DataBean> getList(){
		return bookItemList;
	}
	
	public void setList(List<DataBean> list){
		// Replaces the reference itself, so callers share the given list rather than a copy.
		bookItemList = list;
	}
	
	public DataBean getBean(int pos){
		return bookItemList.get(pos);
	}
	
}
