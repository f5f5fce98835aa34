/*
 * Shows one reward: onCreate loads it by the id in the arguments, reads its names in every
 * language from the database to build one link per language, and sets the analytics screen.
 * onCreateView then fills the name, coin cost and icon, type, description and powers from that
 * loaded reward, so it depends on onCreate having run. The picture comes from the disk cache when
 * present; otherwise a tap on it downloads it through the shared request queue, shows it and saves
 * it for the next visit. onResume puts the loaded name in the action bar.
 */
package com.dravenix.app.dravenix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.Cursor;

/**
 * A fragment showing the details of a reward.
 */
public class RewardDetailFragment extends BaseFragment {

    private RewardDetailFragment.RewardDetailCallbacks callbacks;
    private Reward reward;
    private Integer rewardId;
    private String rewardName;
    
    public static RewardDetailFragment newInstance(Integer id) {
    	RewardDetailFragment fragment = new RewardDetailFragment();
    	Bundle b = new Bundle();
    	b.putInt("reward_id", id);
    	// The empty name does not last: onCreate replaces rewardName with the name loaded from
    	// the database.
    	b.putString("reward_name", "");
    	
    	fragment.setArguments(b);
    	return fragment;
    }
    
    public static RewardDetailFragment newInstance(Integer id, String name) {
    	RewardDetailFragment fragment = new RewardDetailFragment();
    	Bundle b = new Bundle();
    	
    	b.putInt("reward_id", id);
    	b.putString("reward_name", name);
    	
    	fragment.setArguments(b);
    	return fragment;
    }

    public RewardDetailFragment() {
    }

    /**
     * Callbacks interface for activities using this fragment.
     */
    public static interface RewardDetailCallbacks {
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reward_detail, container, false);
        final MainActivity mainActivity = (MainActivity) getActivity();
        String lang = getLanguage();
        
        TextView cardName = (TextView)rootView.findViewById(R.id.kf_card_name);
        
        // reward is loaded in onCreate, which runs before this method.
        cardName.setText(reward.getName());
        
        TextView cardCost = (TextView)rootView.findViewById(R.id.kf_kama_cost);
        
        cardCost.setText(reward.coinCost.toString());
        
        // Picks the coin icon by cost; any cost other than 3, 6, 9 or 12 keeps the icon the layout
        // already has.
        switch (reward.coinCost)
        {
        	case 3:
        		((ImageView)rootView.findViewById(R.id.kf_kama_icon)).setImageResource(R.drawable.kama_bronze);
        		break;
        	case 6:
        		((ImageView)rootView.findViewById(R.id.kf_kama_icon)).setImageResource(R.drawable.kama_jade);
        		break;
        	case 9:
        		((ImageView)rootView.findViewById(R.id.kf_kama_icon)).setImageResource(R.drawable.kama_silver);
        		break;
        	case 12:
        		((ImageView)rootView.findViewById(R.id.kf_kama_icon)).setImageResource(R.drawable.kf_kama);
        		break;
        }
        
        
        TextView rewDescr = (TextView)rootView.findViewById(R.id.kf_rew_descr);
        
        String rewDesc = reward.getDisplayDescr();
        
        rewDescr.setText((rewDesc == null) ? "" : TextIconFormatter.formatText(mainActivity, rewDesc));
        
        // The type label is found by building a resource name from the number: type 2 with
        // equipType 1 shows the text of RewType2, then " - ", then the text of RewEquip1. An
        // equipType of -1 or less adds no second part.
        Integer rtid = getResources().getIdentifier("RewType"+reward.type.toString(), "string", mainActivity.getPackageName());
        
        String typedescr = getResources().getString(rtid);
        
        if (reward.equipType > -1) {
           	rtid = getResources().getIdentifier("RewEquip"+reward.equipType.toString(), "string", mainActivity.getPackageName());
           	typedescr = typedescr.concat(" - " + getResources().getString(rtid));
        }
         
        TextView cardClass = (TextView)rootView.findViewById(R.id.kf_card_class);
        cardClass.setText(typedescr);
        
        
        // Builds the power names as a comma list ending in a period, so powers A and B give "A,
        // B.". Only the last power decides the special-power line: shown with its name and
        // description when its standard field is 0, hidden otherwise.
        Integer psize = reward.powers.size();
        TextView cardPower;
        String powText = "";
        cardPower = (TextView)rootView.findViewById(R.id.kf_card_special_power);
        
        for (int i = 0; i < psize; i++) {
        	Power power = reward.powers.get(i);
        	powText = powText.concat(power.getDisplayName());
        	if ((i+1) == psize) {
        		powText = powText.concat(".");
        		
        		if (power.standard == 0) {
        			cardPower.setText(TextIconFormatter.formatText(mainActivity, (power.getDisplayName() + ": " + power.getDisplayDescr())));
            		cardPower.setVisibility(View.VISIBLE);
        		}
        		else {
        			cardPower.setTextSize(1);
        			cardPower.setVisibility(View.GONE);
        		}
        	}
        	else {
        		powText = powText.concat(", ");
        	}
        }
        
        // With no powers the loop never runs and powText is still the initial literal, so the
        // whole powers box is hidden.
        if (powText == "") {
        	rootView.findViewById(R.id.kf_powers_box).setVisibility(View.GONE);
        }
        else {
        	cardPower = (TextView)rootView.findViewById(R.id.kf_card_powers);
            cardPower.setText(TextIconFormatter.formatText(mainActivity, TextIconFormatter.formatText(mainActivity, powText)));
        }
        
        
        final ImageView image = (ImageView)rootView.findViewById(R.id.kf_rew_image);
        
        // The address depends on the upper-cased language and the reward id, so each language gets
        // its own cached file.
        final String imageUrl = "http://cdn.rewardsapp.example/media/krs/rewards/220/" + lang.toUpperCase() + "_r_" +rewardId.toString() + ".png";
        
		// The lookup hashes this same address, matching the file name that saveBitmap uses after a
		// download.
		File hit = ImageCache.getInstance(mainActivity).getCachedFile(imageUrl);
		
		if (hit != null) {
			Bitmap b = BitmapFactory.decodeFile(hit.getAbsolutePath());
			image.setImageBitmap(b);			
		}
		else {
			// Download the image only when the user taps on it
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final com.android.volley.toolbox.ImageRequest imgRequest;
									
					// While loading, the dashed placeholder background is shown and any earlier
					// bitmap is cleared.
					image.setBackgroundResource(R.drawable.kf_rect_rounded_dash);
					image.setImageBitmap(null);
					
					// Width and height of 0 ask Volley for the image without scaling; the null
					// decode config leaves the default.
					imgRequest = new com.android.volley.toolbox.ImageRequest(
			        		imageUrl, 
			        		new com.android.volley.Response.Listener<Bitmap>() {
			            	@Override public void onResponse(Bitmap response) {
			            		image.setImageBitmap(response);
			            		image.setBackground(null);
			            		// A failed or refused save is only logged, since the image is
			            		// already on screen; with no file written, the next visit shows
			            		// the tap-to-download image again.
			            		try {
									ImageCache.getInstance(mainActivity).saveBitmap(imageUrl, response);
								} catch (IOException e) {
									e.printStackTrace();
								}
			            		trackEvent("UX", "downimg", imageUrl, null);
			            	}
			        		}, 0, 0, null,
		        		new com.android.volley.Response.ErrorListener() {
							@Override
							public void onErrorResponse(com.android.volley.VolleyError error) {
								// The click listener stays attached, so after the warning icon
								// another tap sends a new request.
								image.setImageResource(R.drawable.kf_ic_warn);
								image.setBackground(null);
							}
			        	
			        	});

					ImageCache.getInstance(mainActivity).addToRequestQueue(imgRequest);					
				
				}
				
			});
		} 
		
        // Renders the links that onCreate collected through addUrl.
        ViewGroup urlsLayout = (ViewGroup)rootView.findViewById(R.id.cd_urls_container);
        addUrlRows(urlsLayout, inflater);
        
        setupBanner(rootView);
        
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
            this.rewardId = getArguments().getInt("reward_id");
            this.rewardName = getArguments().getString("reward_name");
        }
        
        String lang = getLanguage();

        MainActivity mainActivity = (MainActivity) getActivity();
        
        reward = new Reward(lang, getActivity());
        reward.loadById(this.rewardId);
        reward.hasPowers();
        
        this.rewardName = reward.getName();
        setAnalyticsScreen(lang + " - " + this.rewardName);
        
        // One row per translation of this reward, read by column index: 0 English name, 1
        // localized name, 2 list number, 3 language code.
        String query = "select en_name,name,listnumber,lang from rewards as r inner join rewards_i18n on r._id = rewards_i18n.reward_id where r._id = ?";
        Cursor c = mainActivity.dbHelper.database.rawQuery(query, new String[] {this.rewardId.toString()});
        
        // English name and list number come from the rewards table, so every row carries the same
        // values and the first row serves for both.
        c.moveToPosition(0); 
        setAnalyticsScreen("and/"+getLanguage()+"/reward/"+c.getString(2));
        
        if (this.urlEntries != null) {
        	
        	// Clearing here stops links from an earlier onCreate call from piling up.
        	this.urlEntries.clear();        	
        }
        
        // The English link is added before the loop, so it leads the list ahead of the
        // per-language links.
        this.addUrl(c.getString(0), "http://rewardsapp.example/en/reward/" + c.getString(2), R.drawable.flag_en);
        
        for (int i = 0; i < c.getCount(); i++) {
        	int imgRes = 0;
        	c.moveToPosition(i);

          	// A language code outside these five leaves imgRes at 0.
          	switch (c.getString(3)) {
        	case "it":
				imgRes = R.drawable.flag_it;
				break;
        	case "fr":
				imgRes = R.drawable.flag_fr;
				break;
        	case "de":
				imgRes = R.drawable.flag_de;
				break;
        	case "es":
				imgRes = R.drawable.flag_es;
				break;
        	case "pt":
				imgRes = R.drawable.flag_pt;
				break;
			}
          	
          	// A row whose localized name is blank or only spaces adds no link.
          	if (!c.getString(1).trim().isEmpty()) {
          		this.addUrl(c.getString(1), "http://rewardsapp.example/"+c.getString(3)+"/reward/" + c.getString(2), imgRes);
          	}
          	
        }
        
        c.close();
    }

    @Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

    @Override
	public void onResume() {
		super.onResume();
		// rewardName here is the name loaded in onCreate, not the one passed to newInstance.
		setActionBarTitle(rewardName);
	}

}
