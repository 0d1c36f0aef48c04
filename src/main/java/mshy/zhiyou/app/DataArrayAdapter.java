/*
 * Shows a list of DataBean items as rows that display only each bean's title. Each row view is
 * inflated once per position and kept in viewMap, so later calls for that position return the same
 * view and convertView is never reused.
 */
package mshy.zhiyou.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.zhiyou.app.DataBean;

public class DataArrayAdapter extends ArrayAdapter<DataBean> {  
    /**
     * Keyed by list position; entries are never removed, so a row keeps the text it was first
     * given.
     */
    private Map<Integer, View> viewMap = new HashMap <Integer, View>();  
    public DataArrayAdapter(Context context, List<DataBean> dataList) {  
        super(context, 0, dataList);  
    }  
    @Override  
    public View getView(final int position,View convertView, ViewGroup parent) {  
        View rowView = viewMap.get(position);  
         if (rowView == null) { 
            // The context is cast to Activity, so the adapter must be built with an Activity.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(R.layout.book_row,null);  
            DataBean dataBean = getItem(position);  
            TextView bookTitle = rowView.findViewById(R.id.booktitle);
            bookTitle.setText(dataBean.getTitle());
            viewMap.put(position, rowView);  
        }    
         return rowView;  
     }  
    
}
