/*
 * Sets up the main screen and routes its menu actions. On creation it makes sure a per-install
 * UUID file exists and starts a remote config fetch. It then loads an interstitial ad and logs a
 * startup analytics event. Last, it places three fragments: the image editor (ImageCreate), the
 * category list and the parts strip. Category and Parts both receive the same ImageCreate, which
 * is why it is built first. partsResetting rebuilds the parts strip for another category. The menu
 * sends save and tweet to ImageCreate and opens an image picker for the gallery.
 */
package jp.aldatra.likeness.maker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import net.nend.android.NendAdInterstitial;

public class MainActivity extends SherlockFragmentActivity {
	private FragmentTransaction ft;
	private Display display = null;
	private Category category = null;
	private Parts parts = null;
	private ImageCreate icreate = null;
	/**
	 * These ids are offset from Menu.FIRST. The same constants are used when the items are added
	 * and when they are matched in onOptionsItemSelected.
	 */
	private static final int SAVE_MENU = Menu.FIRST;
    private static final int GALLERY_MENU = Menu.FIRST + 1;
    private static final int TWEET_MENU = Menu.FIRST + 2;
    
    private FileUtils fileUtils;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Returns this activity, which is passed to Category at creation.
	 */
	private MainActivity getInstance(){
		return this;
	}
	
	/**
	 * Counts the interstitials shown so far. The load listener shows an ad only while the count is
	 * below 3, so at most three are shown (at counts 0, 1 and 2).
	 */
	public int adcount = 0;	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The UUID is written only when the file is missing. The same value is therefore read back
        // on every launch and handed to ImageCreate.
        File file = new File(getApplicationContext().getFilesDir()+"/uuid.txt");
		if(!file.exists()) {
			String uuid = UUID.randomUUID().toString();
			FileUtils.writeFile(this.getApplicationContext(), uuid, "uuid.txt");
		}
		String get_uuid = FileUtils.readFile(this.getApplicationContext(), "uuid.txt");
		
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
		// The value is in seconds, so fetched values younger than one hour come from the cache.
		long cacheExpiration = 3600L;
		mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
		    public void onComplete(@NonNull Task<Void> task) {
				// Fetched values are activated only on success. When a fetch fails, the defaults
				// from R.xml.remote_config_defaults stay in effect.
				if (task.isSuccessful()) {
					mFirebaseRemoteConfig.activateFetched();
				}
			}
		});
		
		NendAdInterstitial.loadAd(this.getApplicationContext(), "YOUR_NEND_API_KEY", 0);
		// Only a SUCCESS status shows the ad; any other status is ignored.
		NendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListener() {
			@Override
			public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode status) {
				switch (status) {
					case SUCCESS:
						if(adcount < 3){
							showAdvertise();
						}
						break;
				}
			}
		});
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle params = new Bundle();
        params.putString("wakeup", "true");
        mFirebaseAnalytics.logEvent("debug", params);
        
        // The theme is set before setContentView so that the inflated layout uses it.
        this.setTheme(R.style.Theme_Sherlock_Light);

		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.activity_main);
		icreate = ImageCreate.newInstance(display,get_uuid);

		// The empty category makes Parts fall back to "back". "back1" becomes the initial
		// selection, which Parts renames to "thum_back1".
		parts = Parts.newInstance(icreate, display, "", "back1", null);
		category = Category.newInstance(getInstance(),icreate);

		// All three fragments are placed in one transaction and committed together with a fade.
		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.imagecreate, icreate);
		ft.replace(R.id.category, category);
		ft.replace(R.id.parts, parts);

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
    }
    
    private void showAdvertise(){
		NendAdInterstitial.showAd(this);
		adcount++;
	}
    
    /**
     * newInstance is called with the existing parts, so it returns that same object after updating
     * its static category and initial part name. The transaction then removes and adds that object
     * in the R.id.parts container and records the change on the back stack.
     */
    public void partsResetting(String change_category, String parts_name){
		parts.setCategory_name(change_category);
		ft = getSupportFragmentManager().beginTransaction();
		parts = Parts.newInstance(icreate, display ,change_category, parts_name, parts);
		ft.remove(parts);
		ft.add(R.id.parts, parts);
		
		ft.addToBackStack(null);
		ft.commit();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Locale locale = Locale.getDefault();
    	// Only an exact match with ja_JP gets the Japanese labels and icons. Locale.equals also
    	// compares the country, so a plain "ja" locale gets English.
    	if(locale.equals(Locale.JAPAN)){
	    	// 保存
	        menu.add(Menu.NONE, SAVE_MENU, Menu.NONE, "保存")
	                .setIcon(R.drawable.save)
	                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        
	        // ギャラリー
	        menu.add(Menu.NONE, GALLERY_MENU, Menu.NONE, "ギャラリー")
	                .setIcon(R.drawable.load)
	                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        
	        // つぶやく
	        menu.add(Menu.NONE, TWEET_MENU, Menu.NONE, "つぶやく")
	    	.setIcon(R.drawable.tweet)
	    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	}else{
    		// 保存
	        menu.add(Menu.NONE, SAVE_MENU, Menu.NONE, "save")
	                .setIcon(R.drawable.save_en)
	                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        
	        // ギャラリー
	        menu.add(Menu.NONE, GALLERY_MENU, Menu.NONE, "gallery")
	                .setIcon(R.drawable.load_en)
	                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        
	        // つぶやく
	        menu.add(Menu.NONE, TWEET_MENU, Menu.NONE, "tweet")
	    	.setIcon(R.drawable.tweet_en)
	    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	}
        // Returning true makes the menu display.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        boolean result = true;
        switch (item.getItemId()) {
        case SAVE_MENU:
        	// Save and tweet both go through SaveCreateImg and differ only in the flag: false
        	// here, true for TWEET_MENU.
        	icreate.SaveCreateImg(false);
        	break;
        case GALLERY_MENU:
        	// ギャラリーを開く
        	Intent intent = new Intent();
        	intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            
            intent.setType("image/*");

            String choose_info = "GALLERY";
            Intent.createChooser(intent, choose_info);
            Intent action = new Intent(Intent.ACTION_PICK);
            Intent chooser = Intent.createChooser(action, choose_info);
            
            action.setData(Uri.parse("content://media/external/images/media"));
            // The chooser wraps an ACTION_PICK over external image media. It is started with
            // startActivity, so no picked result comes back to this activity.
            startActivity(chooser);
        	break;
        case TWEET_MENU:
        	icreate.SaveCreateImg(true);
        	break;
        default:
            // Any id other than these three is passed to the superclass.
            result = super.onOptionsItemSelected(item);
            break;
        }
        
        return result;
    }

}
