/*
 * Fills list rows with a food picture and a calorie label for each CaloriesDetail item. Rows keep
 * their views in a CalorieItemHolder stored as the view tag. Each bind makes the image square at a
 * size from ImageUtils. It then builds the picture URL from the user id saved under
 * "currentuserid" and the trimmed image name. Universal Image Loader loads that URL with the
 * app-wide display options and listener from AppContext.
 */
package com.belbedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbedor.bean.CaloriesDetail;
import com.belbedor.context.AppContext;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.ImageUtils;
import com.belbedor.utils.SharedPreferenceUtils;

import java.util.List;

public class FoodImgAdapter extends BelbedorBaseAdapter<CaloriesDetail> {

	public FoodImgAdapter(Context context) {
		super(context);
	}

	public FoodImgAdapter(Context context, List<CaloriesDetail> mItems) {
		super(context, mItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CaloriesDetail item = mItems.get(position);
		CalorieItemHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.caloriedetailitem, null);
			holder = new CalorieItemHolder();
			holder.calorieTxt = (TextView)convertView.findViewById(R.id.calorieitem_txt);
			holder.foodImg = (ImageView)convertView.findViewById(R.id.calorieitem_img);
			convertView.setTag(holder);
		}else{
			holder = (CalorieItemHolder)convertView.getTag();
		}
		// mContext is cast to Activity here and again for the URL, so the adapter must be created
		// with an Activity context or these casts throw.
		int imgWidth = ImageUtils.getFoodImageSize((Activity)mContext,0);
		// Width and height are both imgWidth, so the image is square. New params are set on every
		// bind, recycled rows included.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		holder.foodImg.setLayoutParams(params);
		// An empty or null image name loads nothing: a recycled row drops its earlier picture
		// (and any load still under way) for the options' empty-uri image.
		if(!TextUtils.isEmpty(item.getFoodImg())){
			// The user id is read again for every row with a picture and becomes part of the image
			// URL.
			String userId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
			String foodImgUrl = ImageUtils.getFoodImgUrl((Activity)mContext, userId, item.getFoodImg().trim(), 0);
			ImageLoader.getInstance().displayImage(foodImgUrl, holder.foodImg,AppContext.getInstance().getImageOptions(),AppContext.getInstance().getAnimateFirstListener());
		}else{
			ImageLoader.getInstance().displayImage(null, holder.foodImg,AppContext.getInstance().getImageOptions());
		}
		// The calorie number is joined straight to the unit string; the code adds no separator
		// between them.
		holder.calorieTxt.setText(item.getCalorie() + mContext.getResources().getString(R.string.calorietxt));
		return convertView;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	public static class CalorieItemHolder{
		public ImageView foodImg;
		public TextView calorieTxt;
	}

}
