/*
 * Binds a list of age strings to list rows. Each row is inflated from agepopuviewlistitem once,
 * and its text view is cached in an AgeHolder stored as the view's tag. A recycled row then only
 * gets its text replaced.
 */
package com.belbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbedor.obandappoem.R;

import java.util.List;

public class AgeAdapter extends BelbedorBaseAdapter<String>{

	public AgeAdapter(Context context) {
		super(context);
	}
	
	public AgeAdapter(Context context, List<String> mItems) {
		super(context, mItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String age = mItems.get(position);
		AgeHolder holder = null;
		// convertView is null when the list has no recycled row to hand back; otherwise its tag
		// already holds the holder made below.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.agepopuviewlistitem, null);
			holder = new AgeHolder();
			holder.ageTxt = (TextView)convertView.findViewById(R.id.agepopulistitemtxt);
			convertView.setTag(holder);
		}else{
			holder = (AgeHolder)convertView.getTag();
		}
		holder.ageTxt.setText(age);
		return convertView;
	}
	
	public class AgeHolder{
		public TextView ageTxt;
	}

}
