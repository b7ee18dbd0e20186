/*
 * A search screen that turns a typed keyword into a paged list of videos. A search action first
 * tries to show an interstitial ad, then calls performSearch. performSearch maps the spinner
 * choice to a video type, resets paging and records new keywords. ajaxSearch then fetches one
 * page, and searchCb parses it through convertAll into the shared videos list. render binds that
 * list once and adds a scroll listener that fetches the next page, guarded by the shared isLoading
 * and noMoreData flags. The menu can also open a local file picker whose result goes straight to
 * PlayerActivity.
 */
package com.norvivan.downloadvideoclips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norvivan.downloadvideoclips.controls.ClearableEditText;
import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lamerman.FileDialog;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class MainActivity extends SlidingFragmentActivity {
	
	private AQuery aq;
	private VideoArrayAdapter aa;
	
	private ListView listview;
	
	private ClearableEditText txtKeyWord;
	/**
	 * These flags are first set in performSearch, before any request. render and the scroll
	 * listener only run after that, so they never unbox a null.
	 */
	private Boolean isLoading;
	private Boolean isFirst;
	private Boolean noMoreData;
	/**
	 * One-based page number: reset to 1 for each new query and raised by one for each further page
	 * fetched on scroll.
	 */
	private int page;
	/**
	 * Backs the list adapter. It is only cleared and appended to, never replaced, so an existing
	 * adapter stays attached to it across searches.
	 */
	private List<VideoInfo> videos;
	
	DatabaseHelper dbHelper;
	/**
	 * In-memory copy of the keyword history, used both for duplicate checks and as the
	 * autocomplete source.
	 */
	ArrayList<String> history;
	
	final public int REQUEST_OPEN = 1;
	
	protected SlideMenuFragment mFrag;
	
	/**
	 * Zero means the chosen site is unsupported, and setVideoType then stops the search.
	 */
	public int videoType = 0;
	
	/* AD UNIT ID */
	private final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private InterstitialAd interstitial;
	
	/**
	 * Stays false until an ad has actually been shown. While the ad is not loaded, every search
	 * attempt retries it.
	 */
	private Boolean interstitialShowed = false;
	
	final Context context = this;
	
	private String query = "";
	
	/**
	 * The latest request. searchCb compares the reply's status against it to drop replies from
	 * superseded requests.
	 */
	private AjaxCallback<String> searchCall;
	
	/**
	 * Case-insensitive linear scan, so Cats and cats count as the same keyword.
	 */
	private Boolean existedKeyword(String keyword){
		for(String key:this.history){
			if(key.equalsIgnoreCase(keyword)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The database delete removes domain rows too, but only the keyword list exists in memory to
	 * reset.
	 */
	public void clearHistory(){
		dbHelper.clearHistory();
		history = new ArrayList<String>();
		
		//Rebind adapter
		bindAutocompleteAdapter();
		
		Toast.makeText(this, "History is cleared.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Spinner positions 0, 1 and 2 map to domain names, and any other position falls back to the
	 * first one. Returns false, after an alert, when Utils yields type 0; performSearch then does
	 * nothing. Also sets the title.
	 */
	public boolean setVideoType(){
		
		boolean step = true;
		
		// Needs the menu fragment's view to exist already.
		Spinner cboServer = (Spinner)mFrag.getView().findViewById(R.id.cboServer);
		
		String domain = "zingvideo";
		
		int iServer = cboServer.getSelectedItemPosition();
		
		switch(iServer){
		case 0:
			domain = "zingvideo";
			break;
		case 1:
			domain = "zingmovie";
			break;
		case 2:
			domain = "nct";
			break;
		default:
			domain = "zingvideo";
			break;
		}
		
		videoType = Utils.GetVideoType(domain);
		
		if(videoType == 0){
			new AlertDialog.Builder(this)
		    .setTitle("Message")
		    .setMessage("The site " + domain + " is not supported.")
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int whichButton){
		        	
		        }
		    })
		    .show();
			
			step = false;
			
			this.setTitle("Online Video Search");
		}else{
			
			String domainName = Utils.GetDomainName(videoType);
			
			if (domainName.length() > 0) {
				this.setTitle("Search "
						+ cboServer.getSelectedItem().toString());
			} else {
				this.setTitle("Online Video Search");
			}
		}
		
		return step;
	}
	
	/**
	 * Builds a fresh adapter each call so changes to the history list show up in the dropdown.
	 */
	public void bindAutocompleteAdapter(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
            (this,android.R.layout.simple_list_item_1,this.history);

        //Bind the search history to the autocomplete field
        txtKeyWord.setAdapter(adapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_main);
		
		this.setBehindContentView(R.layout.menu_frame);
		
		dbHelper = new DatabaseHelper(this);
		
		aq = new AQuery(this);
		videos = new ArrayList<VideoInfo>();
		
		// The fragment is created only on a fresh start. After recreation the FragmentManager has
		// already restored it, and adding another would duplicate it.
		if(savedInstanceState == null){
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new SlideMenuFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		}else{
			mFrag = (SlideMenuFragment)this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
		
		ImageButton btnSlideMenu = (ImageButton)findViewById(R.id.btnSlideMenu);
		btnSlideMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MainActivity.this.toggle();
			}
		});
		
		// Newest keywords first, at most 100 entries.
		history = dbHelper.getSearchHistory();
		
		txtKeyWord = (ClearableEditText)findViewById(R.id.txtKeyWord);
		// Suggestions appear after one typed character.
		txtKeyWord.setThreshold(1);
		
		this.bindAutocompleteAdapter();
		
		txtKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				// Only the search action is consumed; returning false leaves other IME actions to
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (interstitialShowed == false) {
						showInterstitial();
					} else {
						performSearch();
					}
					
					txtKeyWord.dismissDropDown();
					
					return true;
				}
				
				return false;
			}
		});
		
		// Picking a suggestion searches at once, with the picked text already in the field.
		txtKeyWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				if (interstitialShowed == false) {
					showInterstitial();
				} else {
					performSearch();
				}
			}
		});
		
		listview = (ListView)findViewById(R.id.listview);
		
		ImageButton btnSearch = (ImageButton)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (interstitialShowed == false) {
					showInterstitial();
				} else {
					performSearch();
				}
			}
		});
		
		SlidingMenu sm = this.getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        this.setTitle("Online Video Search");
        
        //Ads
        AdView adView = (AdView)this.findViewById(R.id.adView);
        
        // Create an interstitial.
 		interstitial = new InterstitialAd(this);

 		// Set the ad unit ID for the interstitial.
 		interstitial.setAdUnitId(MY_AD_UNIT_ID);

 		// Create ad request.
 		AdRequest adRequest = new AdRequest.Builder()
 				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

 		// Begin loading the banner and the interstitial.
 		adView.loadAd(adRequest);
 		// The same request loads both ads. showInterstitial can show the interstitial only after
 		// this load completes.
 		interstitial.loadAd(adRequest);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		boolean val = true;
		
		int itemId = item.getItemId();
	     // The home button toggles the sliding menu, as the top-left button does.
	     if (itemId == android.R.id.home) {
	     	this.toggle();
	     } else if (itemId == R.id.action_open) {
			
			browseFile();
	     } else {
	     	val = super.onOptionsItemSelected(item);
	     }

	    return val;
	}
	
	/**
	 * The chosen path is passed to the player under VIDEO_URL, unlike list clicks, which pass a
	 * VideoInfo under VIDEO.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("RESULT_PATH");
			
			Intent intent = new Intent(this, PlayerActivity.class);
			intent.putExtra("VIDEO_URL", filePath);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtKeyWord.getWindowToken(), 0);
	}
	
	/**
	 * An empty query does nothing. Otherwise the list is cleared and the adapter notified so old
	 * rows vanish at once, paging restarts at page 1, and the keyword is saved only if it is not
	 * already in history. The first page is then requested.
	 */
	public void performSearch()
	{
		hideKeyboard();
		if (setVideoType()) {
			query = txtKeyWord.getText().toString();

			if (query.length() != 0) {
				
				videos.clear();
				page = 1;
				isFirst = true;
				isLoading = false;
				noMoreData = false;
				
				// The adapter exists only after the first successful render.
				if (aa != null && listview.getAdapter() != null) {
					aa.notifyDataSetChanged();
				}
				
				if(!this.existedKeyword(query)){
					//Insert to database
					dbHelper.InsertSearchHistory(query);
					
					//Add and bind
					this.history.add(query);
					this.bindAutocompleteAdapter();
				}
				
				ajaxSearch();
			}
		}
	}
	
	/**
	 * Replacing searchCall here makes any reply still pending from an earlier request stale. The
	 * callback is found by the name searchCb, so renaming that method breaks delivery. The first
	 * page shows the main progress view; later pages show the load_more indicator.
	 */
	private void ajaxSearch(){
		isLoading = true;
		
		String url = Utils.GetSearchUrl(videoType, query, page);
		
		AjaxCallback<String> cb = new AjaxCallback<String>();
		searchCall = cb;
		
		cb.url(url).type(String.class).weakHandler(this, "searchCb");
		// The request sends the search URL itself as Referer, plus a desktop browser User-Agent.
		cb.header("Referer", url);
		cb.header("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:31.0) Gecko/20100101 Firefox/31.0");
		
		if(isFirst){
			isFirst = false;
			aq.progress(R.id.progress).ajax(cb);
		}else{
			aq.progress(R.id.load_more).ajax(cb);
		}
	}

	/**
	 * A reply to an earlier request, such as a page of the previous keyword, is dropped. An empty
	 * body is replaced by the error text, which is then parsed like a page. If it yields no
	 * matching nodes, noMoreData stops further paging. isLoading is cleared on every other path,
	 * including a parse exception.
	 */
	public void searchCb(String url, String html, AjaxStatus status){
		
		if(status != searchCall.getStatus()){
			return;
		}
		
		if(html == null || html.length() == 0){
			html = status.getError();
		}
		
		if(html != null && html.length() > 0){
			
			try{
				convertAll(html);
				
				if(aa != null && listview.getAdapter() != null){
					aa.notifyDataSetChanged();
				}else{
					// First result set for this activity: the adapter and the list listeners are
					// created here.
					render();
				}
			} catch (XPatherException e) {
				e.printStackTrace();
			}
		}
		
		isLoading = false;
	}
	
	/**
	 * Parses the page with HtmlCleaner and selects result nodes using the XPath for the current
	 * video type. Each node becomes a VideoInfo, and null results are skipped. A page with zero
	 * matching nodes sets noMoreData. For example, if page 3 matches nothing, the scroll listener
	 * stops fetching until the next new search resets the flag.
	 */
	private void convertAll(String html) throws XPatherException{
		HtmlCleaner cleaner = new HtmlCleaner();
		
		CleanerProperties props = cleaner.getProperties();
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);

		TagNode doc = cleaner.clean(html);
		
		String xpath =  Utils.GetXPath(videoType);
		Object[] tnodes = doc.evaluateXPath(xpath);
		
		if(tnodes.length > 0){
			
			for(Object objNode:tnodes){
				TagNode node = (TagNode)objNode;
				
				VideoInfo video = Utils.getVideoInfo(node, videoType);
				
				if(video != null){
					videos.add(video);
				}
			}
		}else{
			noMoreData = true;
		}
	}
	
	/**
	 * Called once; later pages only notify this adapter. Each tapped row is sent to PlayerActivity
	 * as an online video.
	 */
	private void render(){
		aa = new VideoArrayAdapter(this, videos);
		
		aq.id(R.id.listview).adapter(aa);
		
		aq.id(R.id.listview).itemClicked(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				VideoInfo video = videos.get(position);
				
				Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
				intent.putExtra("VIDEO", video);
				
				intent.putExtra("VIDEO_OFFLINE", false);
				
				startActivity(intent);
			}
		});
		
		aq.id(R.id.listview).scrolled(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				if(totalItemCount == 0) return;
				
				if(aa == null) return;
				
				// Fires when the last row is visible. For example, with firstVisibleItem 15,
				// visibleItemCount 5 and totalItemCount 20, 15 + 5 >= 20 triggers the next page.
				// isLoading is set before the call so repeated scroll events do not start
				// duplicate fetches.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {

		            if(!isLoading && !noMoreData){//here you have reached end of list, load more
						isLoading = true;
						page += 1;
						ajaxSearch();
					}

		        }
			}
		});
	}
	
	/**
	 * Opens the file picker at the external storage root, in open mode with directories not
	 * selectable. It lists only the extensions given in fmts.
	 */
	public void browseFile() {

		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
		
		boolean canSelectDir = false;
		
		intent.putExtra("CAN_SELECT_DIR", canSelectDir);
		// 1: open mode
		intent.putExtra("SELECTION_MODE", 1);
		
		String[] fmts = new String[] {"MP4", "FLV", "WMV", "RMVB", "MKV", "MOV", "M4V", "AVI", "3GP", "DIVX", "RM", "SWF", "DV", "MP", "MPEG", "VOB", "VSTREAM", "TS"};
		
		intent.putExtra("FORMAT_FILTER", fmts);

		startActivityForResult(intent, REQUEST_OPEN);

	}
	
	/**
	 * performSearch runs in both branches; it runs right after show() and does not wait for the ad
	 * to close.
	 */
	private void showInterstitial() {
		 if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			interstitialShowed = true;
			
			performSearch();
		 }else{
			 performSearch();
		 }
	}
}
