/*
 * Shows payment option images in a grid and moves focus into and out of it with the D-pad. The
 * adapter reads the activity's mThumbIds, so the cell count and images follow that array. Clicks
 * go to PayItemClickListener, which receives the activity. The grid starts unfocusable. DOWN gives
 * it the selector drawable and makes it focusable; UP while it holds focus clears the selector and
 * drops focusability again. attachBaseContext applies the saved language, density and width.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.uflix.app.R;

import java.util.Locale;

import app.task.PayItemClickListener;

public class ActivityPay extends Activity {
  public GridView gridView;
  /**
   * Array order is grid order: position 0 shows the first drawable, and adding an entry adds a
   * cell.
   */
  public final Integer[] mThumbIds = {
      R.drawable.pay_c,R.drawable.bank,
      R.drawable.pay_tm , R.drawable.pay_pp
  };
  public static final int MENU_OPEN = 0;

  @Override
  public final void attachBaseContext(Context newBase) {
      super.attachBaseContext(newBase);
    final Configuration override = new Configuration(newBase.getResources().getConfiguration());
    final SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
    final Locale locale = new Locale(sp.getString("languagesaved", "th"));
    override.densityDpi = sp.getInt("screen_scale", 240);
    override.screenWidthDp = sp.getInt("screen_width", 1280);
    override.locale = locale;
    applyOverrideConfiguration(override);
  }	 

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay);
ImageView imageFav1 = (ImageView) findViewById(R.id.img1);
ImageView imageFav2 = (ImageView) findViewById(R.id.img2);
ImageView imageFav3 = (ImageView) findViewById(R.id.img3);
ImageView imageFav4 = (ImageView) findViewById(R.id.img4);
    gridView = (GridView) findViewById(R.id.gridView);
    gridView.setAdapter(new PaymentIconAdapter(this));
    // Starts unfocusable so no selector highlight appears until the user presses DOWN.
    gridView.setFocusable(false);
    gridView.setOnItemClickListener(new PayItemClickListener(this));
  }
  //implement adapter
  public final class PaymentIconAdapter extends BaseAdapter {
    public final Context context;

    public PaymentIconAdapter(Context c) {
      context = c;
    }

    @Override
    public final int getCount() {
      // Four entries, so four cells.
      return (int) mThumbIds.length;
    }

    @Override
    public final Object getItem(int position)  {
      // Returns the boxed position, not the drawable id, and getItemId gives 0 for every cell, so
      // click handling has to rely on position.
      return position;
    }

    @Override
    public final long getItemId(int position) {
      return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      ImageView imageview;
      // New views get fixed 400×180 px cells with 5 px side and 20 px top and bottom padding.
      // Recycled views keep those settings and only have their image replaced.
      if (convertView == null) {
        imageview = new ImageView(context);
        final AbsListView.LayoutParams param = new 
          AbsListView.LayoutParams(400,180);
        imageview.setLayoutParams(param);
        imageview.setPadding(5, 20, 5, 20);
      } else {
        imageview = (ImageView) convertView;
      }
      imageview.setImageResource(mThumbIds[position]);
return imageview;
  }
}


 


@Override
public boolean onKeyDown(int keyCode, KeyEvent event){
	// For both handled keys the switch breaks and then calls super, so default key handling still
	// runs after the grid changes; other keys go to super directly.
	switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
               gridView.setSelector(R.drawable.selector);
               gridView.setFocusable(true);
			
			break;
        case KeyEvent.KEYCODE_DPAD_UP:
        // Checked so that UP pressed while focus is elsewhere leaves the grid's state alone.
        if(gridView.hasFocus()){
               gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
               gridView.setFocusable(false);
        }
			break;
		default:
			return super.onKeyDown(keyCode, event);
	}
	return super.onKeyDown(keyCode, event);
}	
  
}
