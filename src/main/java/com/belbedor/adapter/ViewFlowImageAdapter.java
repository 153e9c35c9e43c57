/*
 * Supplies the pages of a guide flow: six fixed drawables, each set as the background of a
 * guideitem layout. Each page's layout and two buttons are cached in a holder stored as the view
 * tag. The right button is wired on every page; the bottom button is shown and wired only on the
 * last one. The adapter itself is the click listener and forwards each click, by view id, to one
 * of two callback interfaces. onClick calls those callbacks directly, so each must be set through
 * its setter before its button can be tapped.
 */
package com.belbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belbedor.obandappoem.R;

public class ViewFlowImageAdapter extends BaseAdapter implements View.OnClickListener{
	
	public static final String TAG = "ViewFlowImageAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The array order is the page order. getCount returns its length, and the last index decides
     * which page shows the bottom button.
     */
    private int[] images;
    private OnGuideBottomBtnClickListener bottomListener;
    private OnGuideRightBtnClickListener rightListener;
    
    public void setOnGuideBottomBtnClickListener(OnGuideBottomBtnClickListener listener){
    	bottomListener = listener;
    }
    
    public void setOnGuideRightBtnClickListener(OnGuideRightBtnClickListener listener){
    	rightListener = listener;
    }

    public ViewFlowImageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        images = new int[]{R.drawable.guideone, R.drawable.guidetwo, R.drawable.guidethree,R.drawable.guidefour,R.drawable.guidefive,R.drawable.guidesix};
    }

    public int getCount() {
        return images.length;
    }

    /**
     * Item and id are both just the position; no data object stands behind a page.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {  
    	ViewFlowItemViewHolder holder = null;
        if(convertView == null){  
            // Passing parent with false takes layout params from the parent but leaves attaching
            // to the flow view.
            convertView = mInflater.inflate(R.layout.guideitem, parent, false);  
            holder = new ViewFlowItemViewHolder();
            holder.guideBottombtn = (Button)convertView.findViewById(R.id.guideitembottombtn);
            holder.guidelay = (RelativeLayout)convertView.findViewById(R.id.guideitemlay);
            holder.guideRightBtn = (Button)convertView.findViewById(R.id.guideitemrightbtn);
            convertView.setTag(holder);
        }else{  
            holder = (ViewFlowItemViewHolder)convertView.getTag();  
        }  
        // only the last guide page shows the bottom button
        if (position != images.length - 1) {
            // A recycled view may come from the last page, so the button has to be hidden
            // explicitly here.
            holder.guideBottombtn.setVisibility(View.GONE);
        } else {
            holder.guideBottombtn.setVisibility(View.VISIBLE);
        	holder.guideBottombtn.setOnClickListener(this);
        }
        holder.guideRightBtn.setOnClickListener(this);
        // Example: position 5 is the last of six pages, so it gets guidesix and a visible bottom
        // button.
        holder.guidelay.setBackgroundResource(images[position]);
        return convertView;
    }
    
    static class ViewFlowItemViewHolder
    {
    	public RelativeLayout guidelay;
    	public Button guideBottombtn;
    	public Button guideRightBtn;
    }
    
    public static interface OnGuideBottomBtnClickListener{
    	public void onGuideBottomBtnClick();
    }
    
    public static interface OnGuideRightBtnClickListener{
    	public void onGuideRightBtnClick();
    }

	@Override
	public void onClick(View v) {
		// Both buttons share this one listener, so the view id tells them apart; any other id is
		// ignored.
		switch(v.getId()){
			case R.id.guideitembottombtn:
				bottomListener.onGuideBottomBtnClick();
				break;
			case R.id.guideitemrightbtn:
				rightListener.onGuideRightBtnClick();
				break;
			default:
				break;
		}
	}
    
}
