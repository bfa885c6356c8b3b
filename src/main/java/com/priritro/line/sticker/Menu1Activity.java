/*
 * Main menu screen: on creation it copies or opens the bundled database through DataBaseHelper,
 * keeps the saved music setting and resets drawing preferences in the "Config" store, and shows a
 * splash image that timerRun later swaps for the menu. Each menu button stores a mode in globalC
 * statics and preferences before starting its screen. A promo button cycles through four images,
 * one step per onStart, and saves its position under "adv". TWord.Music and the "Music" preference
 * hold the sound switch, reloaded on every resume, and the back key asks for exit confirmation.
 */
package com.priritro.line.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class Menu1Activity extends Activity {

	private SQLiteDatabase db = null;
	private DataBaseHelper myDbHelper;
	Button btn;
	ImageButton imgbtn;
	Intent drawIntent;
	Intent AlbumIntent;
	Intent AdvIntent;
	Intent InfoIntent;
	LinearLayout layout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEdit;
	
    private Handler mHandlerTime = new Handler();
    ImageButton imgbtnAdv;
    /**
     * Phase marker for timerRun: false until the first run has played the splash sound.
     */
    boolean music_flg = false;
    /**
     * Parallel to the next array and indexed by globalC.advindex; index 0 is a blank image, and
     * onStart hides the button for it.
     */
    int[] imgbtnadvimg = {R.drawable.blankadv,R.drawable.rainbowdoodlekids,R.drawable.kidspaintch,R.drawable.kidneonadv};
    int[] imgbtnengadvimg = {R.drawable.blankadv,R.drawable.rainbowdoodlekidseng,R.drawable.kidspainteng,R.drawable.kidneonadveng};
    /**
     * Used by MyDialog to build the store page link for this app's own package.
     */
    private final String pkg_name = "com.priritro.line.sticker";
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main_menu);
        
		db = openOrCreateDatabase("t1.db",MODE_PRIVATE, null);
		myDbHelper = new DataBaseHelper(this);
		// An IOException here becomes an Error, so the activity stops instead of running without
		// its data.
		try {
			myDbHelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		// Shared static handle used elsewhere; onDestroy closes it.
		DataBaseHelper.dbn = myDbHelper.getWritableDatabase();

		globalC.imgFlg = false;
		TWord.UserNameStr = null;
		
		TWord.mCurrentContext = this;
		TWord.PlayMusicInit();
		
		// The menu stays hidden and the splash visible until timerRun's second phase.
		layout = (LinearLayout) this.findViewById(R.id.layMainMenu);
		layout.setVisibility(View.GONE);
		
		ImageView img;
		img = (ImageView) this.findViewById(R.id.imgSplash);
		img.setVisibility(View.VISIBLE);
		
		globalC.WriStr = new StringBuilder();
		
		drawIntent = new Intent(this, FingerDrawActivity.class);
		AlbumIntent = new Intent(this, AlbumActivity.class);
		AdvIntent = new Intent(this, AdvActivity.class);
		InfoIntent = new Intent(this, InfoActivity.class);
		
		// btn and imgbtn are reused holders; all six views share btnListener, which dispatches on
		// view id.
		btn = (Button) this.findViewById(R.id.btnCanvasDraw);
		btn.setOnClickListener(this.btnListener);
		btn = (Button) this.findViewById(R.id.btnPhotoDoodle);
		btn.setOnClickListener(this.btnListener);
		btn = (Button) this.findViewById(R.id.btnPhotoAlbum);
		btn.setOnClickListener(this.btnListener);
		
		imgbtn = (ImageButton) this.findViewById(R.id.btnAbout);
		imgbtn.setOnClickListener(this.btnListener);
		imgbtn = (ImageButton) this.findViewById(R.id.btnMoreGames);
		imgbtn.setOnClickListener(this.btnListener);
		imgbtn = (ImageButton) this.findViewById(R.id.btnMusicOnOff);
		imgbtn.setOnClickListener(this.btnListener);
		
		imgbtnAdv = (ImageButton) this.findViewById(R.id.imgbtnAdv);
		imgbtnAdv.setOnClickListener(this.imgbtnListener);
		
        prefs = getSharedPreferences("Config", MODE_PRIVATE);
        prefEdit = prefs.edit();
        
        globalC.advindex = prefs.getInt("adv", 0);
        
        // Music keeps its saved value, defaulting to 1 (on), while brush color, draw type,
        // auto-color flag and background are reset on every launch.
        TWord.Music = prefs.getInt("Music", 1);
        TWord.zColorAutoFlag = 1;
        TWord.zimgBkResourceId = 0;
        prefEdit.putInt("Music", TWord.Music);
        prefEdit.putInt("brushcolor", 0);
        prefEdit.putInt("DrawType", 1);
        prefEdit.putInt("BruchAutoFlag", TWord.zColorAutoFlag);
        prefEdit.putInt("BkResourceId", TWord.zimgBkResourceId);
        prefEdit.commit();
        
        // Clearing first leaves at most one pending timerRun.
        mHandlerTime.removeCallbacks(timerRun);
        mHandlerTime.postDelayed(timerRun,2000);
        
        db.close();
        
    }
    /**
     * Runs twice. At 2 s it plays the splash sound, sets music_flg and reposts itself for 3 s
     * later. At about 5 s after onCreate the flag is set, so it hides the splash and shows the
     * menu.
     */
    private Runnable timerRun = new Runnable() {
        @Override
        public void run() {
        	if(!music_flg) {
            	TWord.PlayMusic(TWord.MathWinID);
            	mHandlerTime.postDelayed(timerRun, 3000);
            	music_flg = true;
        	}else {
                ImageView img;
            	img = (ImageView) findViewById(R.id.imgSplash);
                img.setVisibility(View.GONE);
                
                layout = (LinearLayout) findViewById(R.id.layMainMenu);
                layout.setVisibility(View.VISIBLE);
            	
            	mHandlerTime.removeCallbacks(timerRun);
        	}
        }
    };
    @Override
     protected void onStart() {
 		// The English image set is chosen when the app name resource equals its English title;
 		// both arrays share the same indices.
 		if(getResources().getString(R.string.app_name).equals("DIY Sticker")) {
 			imgbtnAdv.setBackgroundResource(imgbtnengadvimg[globalC.advindex]);
 		}else {
 			imgbtnAdv.setBackgroundResource(imgbtnadvimg[globalC.advindex]);
 		}
 		if(globalC.advindex == 0) {
 			imgbtnAdv.setVisibility(View.INVISIBLE);
 		}else {
 			imgbtnAdv.setVisibility(View.VISIBLE);
 		}
 		
 		// Advances and saves the rotation, so the next start shows the next image: with 4 images,
 		// index 3 becomes (3+1)%4 = 0, which hides the button.
 		globalC.advindex = (globalC.advindex + 1) % imgbtnadvimg.length;
        prefEdit.putInt("adv", globalC.advindex).commit();
 		
         super.onStart();
     }
    private OnClickListener imgbtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            TWord.PlayMusic(TWord.ClickID);
            switch(v.getId()) {
            case R.id.imgbtnAdv:
            	Intent i = null;
            	// Reads globalC.advindex at click time, after onStart has already advanced it, and
            	// maps 0, 2 and any other value to three store pages.
            	if(globalC.advindex == 0) {
                	i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.priritro.kid.doodle"));            		
            	}else if(globalC.advindex == 2) {
                	i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.priritro.kid.rainbow"));            		
            	}else {
                	i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.priritro.kid.paint"));            		
            	}
				startActivity(i);
            	break;
            }
		}
    };
    private OnClickListener btnListener = new OnClickListener() {
		@Override
		public void onClick(View v)
        {
            switch(v.getId())
            {
            // Starts the info screen and also shows MyDialog, with its rate and close buttons,
            // from this activity.
            case R.id.btnAbout: //關於開發者//
            	TWord.PlayMusic(TWord.ClickID);
            	
            	startActivity(InfoIntent);
            	
            	MyDialog myDialog=new MyDialog(Menu1Activity.this);
            	myDialog.setTitle(getResources().getString(R.string.str_aboutsoftware));
            	myDialog.show();
        		break;
            case R.id.btnPhotoDoodle: //Photo Doodle//
            	TWord.PlayMusic(TWord.zToneTable[5]);
            	// Photo Doodle and Canvas use Mode 0 and Photo Album uses Mode 1. All three set
            	// bgmode 0 and write both values to the preferences before starting their screen.
            	globalC.Mode = 0;
            	globalC.bgmode = 0;
            	prefEdit.putInt("globalC_Mode", globalC.Mode);
            	prefEdit.putInt("globalC_bgmode", globalC.bgmode);
            	prefEdit.commit();
            	
            	// Photo Album leaves globalC.imgFlg unchanged, while this case and Canvas clear
            	// it.
            	globalC.imgFlg = false;
            	
        		startActivity(AlbumIntent);
        		break;
            case R.id.btnPhotoAlbum: //Photo Album//
            	TWord.PlayMusic(TWord.zToneTable[7]);
            	globalC.Mode = 1;
            	globalC.bgmode = 0;
            	prefEdit.putInt("globalC_bgmode", globalC.bgmode);
            	prefEdit.putInt("globalC_Mode", globalC.Mode);
            	prefEdit.commit();
            	
        		startActivity(AlbumIntent);
        		break;
            case R.id.btnCanvasDraw: //Canvas//
            	TWord.PlayMusic(TWord.zToneTable[0]);
            	globalC.Mode = 0;
            	globalC.bgmode = 0;
            	prefEdit.putInt("globalC_Mode", globalC.Mode);
        		prefEdit.putInt("globalC_bgmode", globalC.bgmode);
        		prefEdit.commit();
        		
            	globalC.imgFlg = false;
        		startActivity(drawIntent);
        		break;
        	case R.id.btnMusicOnOff: //開關音樂//
        		// Toggles Music between 0 and 1, swaps the icon to match and saves the new value
        		// at once.
        		imgbtn = (ImageButton) findViewById(R.id.btnMusicOnOff);
        		if(TWord.Music==0) {
        			TWord.Music = 1;
        			imgbtn.setImageResource(R.drawable.music_on);
        		}else {
        			TWord.Music = 0;
        			imgbtn.setImageResource(R.drawable.music_off);
        		}
        		prefEdit.putInt("Music", TWord.Music).commit(); //音樂開或關//
        		TWord.PlayMusic(TWord.ClickID);
        		break;
        	case R.id.btnMoreGames: //下載更多//
	            	TWord.PlayMusic(TWord.ClickID);
	            	
	            	startActivity(AdvIntent);
	        		break;
            }
        }	//end listener	
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true when the back key is handled here, which consumes the event.
		boolean b = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog dialog = new Dialog(Menu1Activity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.mydialoglayout);
	        // Not cancelable, so only the Yes and Cancel buttons can close it.
	        dialog.setCancelable(false);
	        
	        TextView text = (TextView) dialog.findViewById(R.id.txtDialogTitle);
	        text.setText(getResources().getString(R.string.str_confirmexit));
	        
	        Button button = null;
	        button = (Button) dialog.findViewById(R.id.btnDialogYes);
	        button.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		// Dismissing before finish removes the dialog window before the activity
	        		// closes.
	        		dialog.dismiss();
		            TWord.PlayMusic(TWord.ClickID);
		            finish();
	        	}
	        });
	        
	        button = (Button) dialog.findViewById(R.id.btnDailogCancel);
	        button.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		TWord.PlayMusic(TWord.ClickID);
	        		dialog.dismiss();
	        	}
	        });
	        
	        dialog.show();
		}else {
			// Every key other than back gets the default handling.
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a splash run still pending, so it cannot play or repost after exit.
		mHandlerTime.removeCallbacks(timerRun);
		// Closes the shared database handle opened in onCreate and frees the shared bitmap,
		// nulling it so it is recycled only once.
		DataBaseHelper.dbn.close();
		if(globalC.bitmap != null) {
			globalC.bitmap.recycle();
			globalC.bitmap = null;
		}
		
	}
	/**
	 * About box attached to the enclosing activity; its buttons either open this app's store page
	 * or just close it.
	 */
	class MyDialog extends Dialog implements View.OnClickListener {
		String str;
		TextView txt;
		Button btn;
		public MyDialog(Context context) {
			super(context);
			this.setContentView(R.layout.dialog);
			
			btn = (Button) this.findViewById(R.id.btnRate);
			btn.setOnClickListener(this);
			btn = (Button) this.findViewById(R.id.btnClose);
			btn.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			// Any click other than Close is treated as the rate button.
			if (v.getId() == R.id.btnClose) {
				TWord.PlayMusic(TWord.ClickID);

                dismiss();
            } else {
            	str = "market://details?id=" + pkg_name;
				TWord.PlayMusic(TWord.ClickID);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
	            startActivity(i);
            	
                dismiss();
            }
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-points TWord at this activity, since other screens may have taken it over while this
		// one was paused.
		TWord.mCurrentContext = this;
		
        // Reloads settings another screen may have changed, keeping the music icon in step with
        // the stored value, which defaults to on.
        TWord.zimgBkResourceId = prefs.getInt("BkResourceId", 0);
        
		imgbtn = (ImageButton) findViewById(R.id.btnMusicOnOff);
		TWord.Music = prefs.getInt("Music", 1);
		if(TWord.Music==0) {
			imgbtn.setImageResource(R.drawable.music_off);
		}else {
			imgbtn.setImageResource(R.drawable.music_on);
		}
	}
	
}
