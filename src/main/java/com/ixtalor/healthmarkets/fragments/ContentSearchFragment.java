/*
 * Shows every stored content page in a list that the search box filters as the user types, and
 * opens the page the user taps. A tap on a page whose secure flag is "YES" first asks for an
 * email; the email is sent to UserApi.unlockEmailGate with this fragment as the callback, and the
 * page opens only when the reply allows it. viewContent picks how to open a page: links go to
 * ContentActivity, audio and video go to an outside player, and a local file goes to the PDF
 * viewer or ContentActivity. A page with no local file is first downloaded with AQuery.
 * listAdapter and aq are created in onActivityCreated, so the search watcher, taps and downloads
 * all depend on that step having run.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.ixtalor.healthmarkets.DocumentType;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.ContentActivity;
import com.ixtalor.healthmarkets.adapters.ContentArrayAdapter;
import com.ixtalor.healthmarkets.api.EmailGateCallback;
import com.ixtalor.healthmarkets.api.UserApi;
import com.ixtalor.healthmarkets.database.helpers.ContentPageRepository;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.EmailGateSite;
import com.ixtalor.healthmarkets.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Implements EmailGateCallback so the fragment itself can be handed to unlockEmailGate and receive
 * the unlock result in callback(EmailGateSite, String).
 */
public class ContentSearchFragment extends ListFragment  implements EmailGateCallback {
    /**
     * Null until onActivityCreated, which runs after onCreateView, so the search watcher must not
     * fire before the activity is created.
     */
    private ContentArrayAdapter listAdapter;

    /**
     * Created in onActivityCreated and used only for the page downloads in viewContent.
     */
    private AQuery aq;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_search, container, false);
    	
        // The layout may lack this button; when it is present, it closes the whole host activity
        // and not only this fragment.
        View doneButton = view.findViewById(R.id.doneButton);
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			getActivity().finish();
        		}
            });
        }
        EditText searchInput = (EditText) view.findViewById(R.id.search_input);
        if (searchInput != null) {
        	searchInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Each change in the text refilters the adapter with the full current text.
					// Android's Filter works asynchronously, so the list updates shortly after the
					// keystroke.
					listAdapter.getFilter().filter(s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
        		
        	});
        }
        
    	return view;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Get Content Pages
        ContentPageRepository contentPageRepository = ContentPageRepository.getInstance();
        // The list starts with every page the repository holds; search only narrows this fixed
        // list.
        List<ContentPage> contentPages = contentPageRepository.getAllContent();
        //Data generation
        listAdapter = new ContentArrayAdapter(getActivity(), contentPages);
        setListAdapter(listAdapter);
        
        // Looked up in the activity's view rather than the fragment's view. Blanking it means an
        // empty list or an empty search result shows no placeholder text.
        TextView emptyText = (TextView)getActivity().findViewById(android.R.id.empty);
        if( emptyText != null) {
        	emptyText.setText( "");
        }
        
	   	aq = new AQuery(getActivity());
    }
    
 

 @Override
 public void onListItemClick(ListView l, View v, int position, long id) {
 	// The position is read from the adapter, so it refers to the filtered list the user sees and
 	// not to the full list.
 	final ContentPage contentPage = listAdapter.getItem(position);
 	
 	// Only the exact string "YES" gates the page; a null or any other value opens it directly,
 	// because "YES".equals(null) is false.
 	if ("YES".equals(contentPage.getSecure())) {
 	    final EditText input = new EditText(getActivity());
 	    new AlertDialog.Builder(getActivity())
 	        .setMessage("Enter email to view content")
 	        .setView(input)
 	        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
 	            @Override
                public void onClick(DialogInterface dialog, int whichButton) {
 	                String email = input.getText().toString();
 	                // On an invalid address only a toast appears. The builder's button still
 	                // dismisses the dialog after this listener returns, so the user must tap the
 	                // item again.
 	                if (StringUtils.isValidEmail(email)) {
 	                    KCSAApp app = (KCSAApp)getActivity().getApplication();
 	                    String companyTicker = app.getData().getAppSetup().getCompanyTicker();
 	                    // Nothing opens here; the page opens later from callback, and only if the
 	                    // server reply allows it.
 	                    UserApi.unlockEmailGate(email, companyTicker, contentPage.getDocid(), ContentSearchFragment.this);
 	                
 	        	        dialog.dismiss();
 	                } else {
 	                    Toast.makeText(getActivity(), "Please enter a valid email", Toast.LENGTH_LONG).show();
 	                }
 	            }
 	        })
 	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.dismiss();
 	            }
 	        }).show();
 	    
 	    
 	} else {
 	    viewContent(contentPage);
 	}
 	

 }
 
 private void viewContent(final ContentPage contentPage) {
     //for number of unread docs
     AppData data = KCSAApp.getInstance().getData();
     if (data != null) {
     	data.removeNewDocInfoDocId(getActivity(), contentPage.getDocid());
     }
 	
 	// dtype is stored as a numeric string; a non-numeric value makes Integer.valueOf throw
 	// NumberFormatException before any branch is chosen.
 	DocumentType docType = DocumentType.valueOf(Integer.valueOf(contentPage.getDtype()).intValue());
 	// The order of checks matters: links win first, media is never downloaded here (it streams
 	// from its link when no local file exists), and only other files go through the local-file
 	// check or a download.
 	if ( DocumentType.LINK.equals(docType)) {
 		// start Content Activity passing url to load
 	    Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
	    intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
	    getActivity().startActivity(intent);
 	} else if (contentPage.isVideoFile() || contentPage.isAudioFile()) {
 		launchExternal(contentPage);
 	} else if (contentPage.getObjectFileExists()) {
 		// check if Pdf file
 		if (contentPage.isPdfFile()) {
 			viewPdf(contentPage);
 		} else {
		    Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
		    intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
		    getActivity().startActivity(intent);
 		}
 	} else {
		// Creates the target directory before the download so the file write in the callback has a
		// parent folder; mkdirs is harmless if the folder already exists.
		String fileDir = contentPage.getObjectFileDir(getActivity());
		File f = new File(fileDir);
		f.mkdirs();
		
	   	final ProgressDialog progressDialog   = new ProgressDialog(getActivity());
	   	progressDialog.setMessage(getString(R.string.downloading));
	   	// Not cancelable, so the user stays on the dialog until the callback dismisses it on
	   	// either the success path or the failure path.
	   	progressDialog.setCancelable(false);
	   	progressDialog.show();
	   			
	   	// Downloads from the decoded link, whereas launchExternal streams from the raw link.
	   	aq.ajax(contentPage.getDecodedLink(), byte[].class, new AjaxCallback<byte[]>() {
	   	    @Override
	           public void callback(String url, byte[] object, AjaxStatus status) {
	   	    	// A failed download (no bytes) or write leaves no file and opens nothing.
	   	    	File file = contentPage.getObjectFile(getActivity());
	   	    	// try-with-resources closes the stream even when write throws.
	   	    	try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
	                bos.write(object);
	                bos.flush();
	   	    	} catch (Exception e) {
	   	    		e.printStackTrace();
	   	    		// Removes any partly written file so it is not taken for a finished download.
	   	    		file.delete();
	   	    		progressDialog.dismiss();
	   	    		return;
	   	    	}
	   	    	
	   	    	//Set that file exists
	   	    	contentPage.setObjectFileExists(getActivity());
	   	    	
	   	    	progressDialog.dismiss();

	 	 		// check if Pdf file
	 	 		if (contentPage.isPdfFile()) {
	 	 			viewPdf(contentPage);
	 	 		} else {
	 			    Intent intent = new Intent(getActivity().getApplicationContext(), ContentActivity.class);
	 			    intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
	 			    getActivity().startActivity(intent);
	 	 		}
	   	    }
	   	});
		
 	}
 	
 }
 
 private void viewPdf(ContentPage contentPage) {
 	// The local path is parsed as a URI without a file scheme and handed to the PDF viewer as its
 	// data.
 	Uri uri = Uri.parse(contentPage.getObjectFilePath(getActivity()));

 	Intent intent = new Intent(getActivity(), MuPDFActivity.class);
     intent.setAction(Intent.ACTION_VIEW);
     intent.putExtra(Global.KEY_CONTENT_PAGE, contentPage);
     intent.setData(uri);
     getActivity().startActivity(intent);
 }

 private void launchExternal(ContentPage contentPage) {
     Intent i = new Intent(Intent.ACTION_VIEW);
     // Any page that is not audio is treated as video.
     String mimeType = (contentPage.isAudioFile()) ? "audio/*" : "video/*";  // default to video
     // Plays the downloaded copy when one exists; otherwise the player streams the remote link.
     Uri fileUri = (contentPage.getObjectFileExists()) ? Uri.fromFile(contentPage.getObjectFile(getActivity())) : Uri.parse(contentPage.getLink());
     i.setDataAndType(fileUri, mimeType);
     // Checking for a handler first avoids ActivityNotFoundException; with no player installed,
     // the user is offered a store search instead.
     if (i.resolveActivity(getActivity().getPackageManager()) != null) {
         startActivity(i);
     } else {

         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setCancelable(true);
         
         if (contentPage.isAudioFile()) {
	         builder.setTitle("You don't have an audio player");
	         builder.setPositiveButton("Install Audio Player", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	                 // Tries the store app's own scheme first; if no store app is installed, the
	                 // same search opens on the store's website.
	                 try {
	                     startActivity(new Intent(Intent.ACTION_VIEW, Uri
	                             .parse("market://search?q=media%20player")));
	                 } catch (ActivityNotFoundException anfe) {
	                     startActivity(new Intent(
	                             Intent.ACTION_VIEW,
	                             Uri.parse("http://play.google.com/store/search?q=media%20player")));
	                 }
	             }
	         });
         } else {
	         // The video branch differs only in its title and button text; it runs the same store
	         // search.
	         builder.setTitle("You don't have a video player");
	         builder.setPositiveButton("Install Video Player", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	                 try {
	                     startActivity(new Intent(Intent.ACTION_VIEW, Uri
	                             .parse("market://search?q=media%20player")));
	                 } catch (ActivityNotFoundException anfe) {
	                     startActivity(new Intent(
	                             Intent.ACTION_VIEW,
	                             Uri.parse("http://play.google.com/store/search?q=media%20player")));
	                 }
	             }
	         });
         }
         builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 dialog.dismiss();
             }
         });
         AlertDialog dialog = builder.create();
         dialog.show();
     }
 }

	@Override
	public void callback(EmailGateSite emailGateResponse, String docId) {
	    // Only a "YES" reply opens the page; any other reply does nothing and shows no message.
	    if (emailGateResponse.getContAdd().equals("YES"))  {
	        ContentPageRepository contentRepository = ContentPageRepository.getInstance();
	        // The page is looked up again by the docId the API returns, rather than taken from the
	        // item that was tapped.
	        ContentPage contentPage = contentRepository.getContentPageByDocId(docId);
	        
	        viewContent(contentPage);
	    }
	}
	
}
