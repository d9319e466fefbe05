/*
 * Builds the footer bar and shows, hides and wires its buttons from the app data held by KCSAApp.
 * onAttach insists the host is a KCSAActivity and keeps it so the logout button can call it;
 * onCreateView inflates the layout and then calls initButtons. The logout button depends on the
 * setup flag, and the social, contact and share buttons depend on the site contact info. Social
 * links open in ContentActivity as link pages, contact starts an email app, and share goes through
 * ShareHelper. initButtons searches mRoot, so it works only after onCreateView has inflated the
 * view.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.healthmarkets.DocumentType;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.ContentActivity;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.ContactPage;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.utils.ShareHelper;

public class FooterFragment extends Fragment {
	
	/**
	 * Set in onCreateView; initButtons finds every button inside it.
	 */
	private View mRoot;
	/**
	 * Kept from onAttach so the logout listener can call logout on the host.
	 */
	private KCSAActivity kcsaActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any other activity fails at once, rather than failing later when logout is
		// tapped.
		if (activity instanceof KCSAActivity) {
			kcsaActivity = (KCSAActivity)activity;
		} else {
			throw new IllegalArgumentException("HeaderViewFragment must be attached to an instance of KCSAActivity");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.footer, container, false);
		
		initButtons();
		
		return mRoot;
	}
	
	
	public void initButtons() {
		final AppData data = KCSAApp.getInstance().getData();

		View logoutButton = mRoot.findViewById(R.id.logoutFooterButton);
		// When data or setup is missing, the button keeps whatever visibility the layout gives it.
		if (logoutButton != null && data != null && data.getAppSetup() != null) {
			String loginEnabled = data.getAppSetup().getLoginEnabled();
			// The check is case-sensitive: only "TRUE" shows logout, and null or any other value
			// removes the button with GONE.
			if (loginEnabled != null && loginEnabled.equals("TRUE")) {
				logoutButton.setVisibility(View.VISIBLE);
				logoutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						kcsaActivity.logout();
					}
				});
			} else {
				logoutButton.setVisibility(View.GONE);
			}
		}
		
		// The contact-based buttons are set up only when the whole contact chain exists; the info
		// itself is then read through KCSAApp.getContactInfo().
		if (data != null && data.getSite() != null && data.getSite().getContactInfo() != null  && data.getSite().getContactInfo().getPage() != null) {
	        final ContactPage contactInfo = KCSAApp.getInstance().getContactInfo();

	        View facebookFooterButton = mRoot.findViewById(R.id.facebookFooterButton);
	        // A null or empty link removes the button with GONE.
	        if (contactInfo.getFbLink() != null && !contactInfo.getFbLink().isEmpty()) {
	        	facebookFooterButton.setVisibility(View.VISIBLE);
	        	facebookFooterButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                // Builds a throwaway page whose dtype is LINK's id written as a string,
		                // the same encoding that ContentSearchFragment parses to route pages to
		                // ContentActivity.
		                ContentPage contentPage = new ContentPage();
		                contentPage.setLink(contactInfo.getFbLink());
		                contentPage.setTitle("Facebook");
		                contentPage.setDtype(String.valueOf(DocumentType.LINK.getId()));
		                Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
					    intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
					    startActivity(intent);
		            }
		        });
	        } else {
	        	facebookFooterButton.setVisibility(View.GONE);
	        }

	        View twitterFooterButton = mRoot.findViewById(R.id.twitterFooterButton);
	        if (contactInfo.getTwtLink() != null && !contactInfo.getTwtLink().isEmpty()) {
	        	twitterFooterButton.setVisibility(View.VISIBLE);
	        	twitterFooterButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                // Same throwaway link page as the first social button, built from the
		                // second link.
		                ContentPage contentPage = new ContentPage();
		                contentPage.setLink(contactInfo.getTwtLink());
		                contentPage.setTitle("Twitter");
		                contentPage.setDtype(String.valueOf(DocumentType.LINK.getId()));
		                Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
					    intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
					    startActivity(intent);
		   			}
		        });
	        } else {
	        	twitterFooterButton.setVisibility(View.GONE);
	        }

	        View linkedInFooterButton = mRoot.findViewById(R.id.linkedinFooterButton);
	        if (contactInfo.getLinkedinLk() != null && !contactInfo.getLinkedinLk().isEmpty()) {
	        	linkedInFooterButton.setVisibility(View.VISIBLE);
	        	linkedInFooterButton.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View view) {
	    	                // Same pattern again, built from getLinkedinLk.
	    	                ContentPage contentPage = new ContentPage();
	    	                contentPage.setLink(contactInfo.getLinkedinLk());
	    	                contentPage.setTitle("Instagram");
	    	                contentPage.setDtype(String.valueOf(DocumentType.LINK.getId()));
	    	                Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
	    				    intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
	    				    startActivity(intent);
	    				}
	    		});
	        } else {
	        	linkedInFooterButton.setVisibility(View.GONE);
	        }
	        
	        //email
	        View contactUsButton = mRoot.findViewById(R.id.contactusFooterButton);
	        
	        // Wired whenever the view exists; the address is not checked, so a null email still
	        // starts the compose screen.
	        if (contactUsButton != null) {
		        contactUsButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                Intent intent = new Intent(Intent.ACTION_SENDTO);
		                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {contactInfo.getEmail()});
		                        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
		                        // With no email app installed, the tap silently does nothing.
		                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
		                            startActivity(intent);
		                        }
		    			}
		    		});
	        }
	        
	        //share
	        View shareAppButton = mRoot.findViewById(R.id.shareAppFooterButton);
	        if (shareAppButton != null) {
	        	// An empty share text hides the button with INVISIBLE, so it keeps its space in
	        	// the footer, unlike the GONE used for the other buttons.
	        	if (contactInfo.getAppShare() != null && !contactInfo.getAppShare().isEmpty()) {
	        		shareAppButton.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View view) {
	                        // Shares the contact info's share text through ShareHelper with a
	                        // fixed intro line and a fixed name.
	                        ShareHelper.startShare(getActivity(), "I want to share with you the information below from AcmeStaff.", contactInfo.getAppShare(), "AcmeApp");
	                    }
	        		});
	        		shareAppButton.setVisibility(View.VISIBLE);
	        	} else {
	        		shareAppButton.setVisibility(View.INVISIBLE);
	        	}
	        }
		}

        // The logo is wired whether or not app data has loaded.
        View irappLogo = mRoot.findViewById(R.id.irappLogoButton);
        if (irappLogo != null) {
        	irappLogo.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	Uri webpage = Uri.parse("http://www.appmaker.example");
	            	Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
	            	// With no browser installed, the tap does nothing.
	            	if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
	            	    startActivity(intent);
	            	}
	   			}
	   		});
        }
      
	}
}
