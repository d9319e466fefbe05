/*
 * Shows saved notes as list rows with the document title, a formatted timestamp, and share and
 * remove buttons. Remove deletes the notes from disk under the app's ticker string and then drops
 * the row from the adapter. Share rebuilds a PDF page by page. Each page is drawn from a
 * prerendered PNG, and the stored drawing objects (paths and text blocks) from the notes JSON are
 * laid over it. The result is written to a package-named folder under Downloads and offered
 * through a send chooser.
 */
package com.ixtalor.healthmarkets.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.pdfjet.Box;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.Path;
import com.pdfjet.Point;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;
import com.ixtalor.healthmarkets.DocumentType;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.NotesData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotesListAdapter extends ArrayAdapter<NotesData> {
	private final LayoutInflater layoutInflater;
	/**
	 * Pattern gives two-digit month, day and year with a 24-hour clock, e.g. 03/07/24 14:05:09.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	public NotesListAdapter(Context context, List<NotesData> notesDataList) {
		// getView is overridden and inflates its own layout, so this resource id is never used to
		// build rows.
		super(context, android.R.id.list, notesDataList);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; only a null convertView inflates a new row.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.notes_list_item, parent, false);
		}
		final NotesData notesData = getItem(position);
		if (notesData != null) {
			TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
			titleText.setText(notesData.getDocTitle());
			TextView dateText = (TextView) convertView.findViewById(R.id.dateText);
			dateText.setText(dateFormat.format(new Date(notesData.getTimeStamp())));
			TextView shareButton = (TextView) convertView.findViewById(R.id.share_button);
			// A recycled row already has its scaled icon, so only a freshly inflated row loads and
			// scales it.
			if (shareButton.getCompoundDrawables()[0] == null) {
				Drawable resourceDrawable = getContext().getResources().getDrawable(R.drawable.action_share);
				// Converts the dp size to pixels for this screen, e.g. 24 dp at density 2.0 gives
				// 48 px.
				int ht_px = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, Global.QUICK_ACTION_BUTTON_SIZE, getContext().getResources().getDisplayMetrics() );
				Drawable d = scaleDrawable(resourceDrawable, ht_px, ht_px);
				shareButton.setCompoundDrawables(d, null, null, null);
			}
			// The listener is set on every bind so it captures this position's notes, not those a
			// recycled row showed before.
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareNotesPdf(notesData);
				}
			});
			TextView removeButton = (TextView) convertView.findViewById(R.id.remove_button);
			if (removeButton.getCompoundDrawables()[0] == null) {
				Drawable resourceDrawable = getContext().getResources().getDrawable(R.drawable.trash);
				int ht_px = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, Global.QUICK_ACTION_BUTTON_SIZE, getContext().getResources().getDisplayMetrics() );
				Drawable d = scaleDrawable(resourceDrawable, ht_px, ht_px);
				removeButton.setCompoundDrawables(d, null, null, null);
			}
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Deletes the stored notes before dropping the row, so the list never hides
					// notes that are still on disk.
					notesData.removeNotesFromDisk(getContext(), getContext().getString(R.string.ticker));
					NotesListAdapter.this.remove(notesData);
					NotesListAdapter.this.notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	/**
	 * Builds the annotated PDF synchronously and opens the share chooser only if the whole build
	 * succeeds.
	 */
	private void shareNotesPdf(NotesData notesData) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("application/pdf");
		// Used only to locate the directory of prerendered page images for this document.
		ContentPage tmpContentPage = new ContentPage();
		tmpContentPage.setLink(notesData.getPageLink());
		tmpContentPage.setDocid(notesData.getDocId());
		tmpContentPage.setTimestamp(String.valueOf(notesData.getPageTimeStamp()));
		tmpContentPage.setDtype(String.valueOf(DocumentType.PDF.getId()));

		String storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getContext().getApplicationContext().getPackageName();
		new File(storageDir).mkdirs();
		// The document title becomes the file name, so a title that climbs out of the folder is
		// rejected below.
		String tempPdfFilePath = storageDir + "/" + notesData.getDocTitle() + ".pdf";
		if (!isInsideDir(new File(storageDir), new File(tempPdfFilePath))) {
			return;
		}

		// A failure is printed and opens no chooser.
		MuPDFCore core = null;
		FileOutputStream fos = null;
		try {
			// The source PDF is opened only to count pages and read each page's size.
			core = new MuPDFCore(getContext(), notesData.getPdfFilePath());
			int totalPages = core.countPages();
			JSONObject notesJson = new JSONObject(notesData.getNotesJsonData());
			fos = new FileOutputStream(tempPdfFilePath);
			PDF pdf = new PDF(fos);
			for(int pageIdx = 0; pageIdx < totalPages; pageIdx++) {
				PointF pageSize = core.getPageSize(pageIdx);
				float pageHeight = pageSize.y;
				float pageWidth = pageSize.x;
				// Each output page copies the size of its source page.
				Page page = new Page(pdf, new float[]{pageWidth, pageHeight});
				String pdfPageImagePath = tmpContentPage.getPdfPageImageDir(getContext()) + "/page_" + pageIdx + ".png";
				FileInputStream fis = new FileInputStream(pdfPageImagePath);
				Image pageImage = new Image(pdf, fis, 1);
				pageImage.drawOn(page);
				// Notes are keyed by the page index as a decimal string, e.g. "0"; a page without
				// notes has no key.
				JSONObject pageNotes = notesJson.optJSONObject(String.valueOf(pageIdx));
				if(pageNotes != null) {
					// getString throws if the key is missing, which aborts the whole share through
					// the catch below.
					String notesDataJsonString = pageNotes.getString("notesDataJson");
					if(notesDataJsonString != null) {
						JSONObject notesDataJson = new JSONObject(notesDataJsonString);
						JSONArray objects = notesDataJson.getJSONArray("objects");
						for(int objectIdx = 0; objectIdx < objects.length(); objectIdx++) {
							JSONObject object = objects.getJSONObject(objectIdx);
							String type = object.getString("type");
							if(type.equals("path")) {
								Path path = new Path();
								final JSONObject pathOffset = object.getJSONObject("pathOffset");
								// Box origin is the left/top minus half the size plus the path
								// offset, e.g. left 100, width 40, offset x 20 gives 100 - (20 +
								// 20) = 60.
								final double x = object.getDouble("left") - (object.getDouble("width")/2.0 + pathOffset.getDouble("x"));
								final double y = object.getDouble("top") - (object.getDouble("height")/2.0 + pathOffset.getDouble("y"));
								final double w = object.getDouble("width");
								final double h = object.getDouble("height");
								Box box = new Box(x, y, w, h);
								JSONArray pathArray = object.getJSONArray("path");
								for(int pathIdx = 0; pathIdx < pathArray.length(); pathIdx++) {
									JSONArray pathObjectArray = pathArray.getJSONArray(pathIdx);
									// Index 0 holds the command letter: M moves, Q is a quadratic
									// curve, L is a line, and any other command is skipped.
									final String pathPointType = pathObjectArray.getString(0);
									if(pathPointType.equals("M")) {
										path.add(new Point(pathObjectArray.getDouble(1), pathObjectArray.getDouble(2)));
									} else if(pathPointType.equals("Q")) {
										// quadratic segment: its control point is added twice as a curve control point
										path.add(new Point(pathObjectArray.getDouble(1), pathObjectArray.getDouble(2), true));
										path.add(new Point(pathObjectArray.getDouble(1), pathObjectArray.getDouble(2), true));
										path.add(new Point(pathObjectArray.getDouble(3), pathObjectArray.getDouble(4)));
									} else if(pathPointType.equals("L")) {
										path.add(new Point(pathObjectArray.getDouble(1), pathObjectArray.getDouble(2)));
									}
								}
								final String stroke = object.getString("stroke");
								// "#ff0000" splits into "" and "ff0000", which decodes to
								// 0xff0000. A value with no single leading hash keeps the default
								// color. A bad hex string throws and aborts the share.
								final String[] strokeSplit = stroke.split("#");
								if(strokeSplit.length == 2) {
									path.setColor(Integer.decode("0x" + strokeSplit[1]));
								}
								// Fits the collected points into the box computed above before
								// drawing.
								path.placeIn(box);
								path.drawOn(page);
							} else if(type.equals("text")) {
								final String text = object.getString("text");
								final Font font = new Font(pdf, CoreFont.HELVETICA);
								font.setSize(object.getDouble("fontSize"));
								Paragraph paragraph = new Paragraph();
								// Each newline-separated line becomes its own TextLine in one
								// paragraph.
								final String[] split = text.split("\n");
								for(final String textLine : split) {
									paragraph.add(new TextLine(font, textLine));
								}
								final TextColumn column = new TextColumn();
								column.addParagraph(paragraph);
								column.setPosition(object.getDouble("left"), object.getDouble("top"));
								final double width = object.getDouble("width");
								final double height = object.getDouble("height");
								column.setSize(width, height);
								column.drawOn(page);
							}
						}
					}
				}
			}
			// Writes the finished document to the output stream.
			pdf.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Runs on both success and failure, so the core is released and the stream closed
			// either way.
			if (core != null) {
				core.onDestroy();
			}
			IOUtils.closeQuietly(fos);
		}
		// Reached only when the build succeeded, since the catch returns first.
		final Uri uri = Uri.fromFile(new File(tempPdfFilePath));
		share.putExtra(Intent.EXTRA_STREAM, uri);
		getContext().startActivity(Intent.createChooser(share, "Share Notes"));
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Requiring the separator after the folder
	 * path stops a sibling such as "pkgX" from matching "pkg". A path that cannot be resolved
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Scales uniformly by the axis whose intrinsic size is further from the target, with ties
	 * going to height. For example, 96x48 aimed at 48x48 differs by 48 against 0, so f = 0.5 and
	 * the bounds become 48x24. The same drawable is returned with new bounds.
	 */
	private Drawable scaleDrawable(Drawable drawable, int width, int height) {
		int wi = drawable.getIntrinsicWidth(), hi = drawable.getIntrinsicHeight();
		int dimDiff = Math.abs(wi - width) - Math.abs(hi - height);
		float f;
		if (dimDiff > 0) {
			f = (float) width / wi;
		} else {
			f = (float) height / hi;
		}
		Rect bounds = new Rect(0, 0, (int) (wi * f), (int) (hi * f));
		drawable.setBounds(bounds);
		return drawable;
	}
}
