/*
 * Models one content entry read from XML by Jackson, each annotated field filled from the element
 * with the same local name, and works out where its linked document is stored on the device.
 * getObjectFilePath builds a local path from dtype, the URL-decoded link and an MD5 hex of the raw
 * link. getObjectFile, getObjectFileDir, getPdfPageImageDir and setObjectFileExists all build on
 * that path. The decoded link, its path part and the file path are cached in @JsonIgnore fields on
 * first use and reused on later calls; setLink leaves those caches as they are.
 */
package com.ixtalor.healthmarkets.models;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ixtalor.healthmarkets.DocumentType;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

/**
 * Holds a page of content display. This can be a pdf documentFile (url, share)
 * or another xml documentFile reference (url) that holds more page data.
 *
 */
public class ContentPage implements Serializable {
	/**
	 * Fixed version id so Java-serialized instances still read back after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	@JacksonXmlProperty (localName = "title")
	private String title;

	@JacksonXmlProperty (localName = "date")
	private String date;

	@JacksonXmlProperty (localName = "link")
	private String link;

	@JacksonXmlProperty (localName = "shrlink")
	private String shrlink;

	@JacksonXmlProperty (localName = "analystnm")
	private String analystnm;

	@JacksonXmlProperty (localName = "phone")
	private String phone;

	@JacksonXmlProperty (localName = "allday")
	private String allday;

	@JacksonXmlProperty (localName = "secure")
	private String secure;

	@JacksonXmlProperty (localName = "enddate")
	private String enddate;

	@JacksonXmlProperty (localName = "notes")
	private String notes;
	
	@JacksonXmlProperty (localName = "docid")
	private String docid;

	@JacksonXmlProperty (localName = "calid")
	private String calid;

	@JacksonXmlProperty (localName = "dtype")
	private String dtype;

	@JacksonXmlProperty (localName = "timestamp")
	private String timestamp;

	@JacksonXmlProperty (localName = "shremail")
	private String shremail;

	@JacksonXmlProperty (localName = "shrsocial")
	private String shrsocial;

	@JacksonXmlProperty (localName = "pdfFile")
	private String pdfFile;
	
	@JacksonXmlProperty (localName = "audioFile")
	private String audioFile;

	@JacksonXmlProperty (localName = "videoFile")
	private String videoFile;

	@JacksonXmlProperty (localName = "fileimg")
	private String fileimg;

	/**
	 * No XML annotation, so Jackson maps it by its bean property name, moduleTitle.
	 */
	private String moduleTitle;

	/**
	 * False until setObjectFileExists(Context) is called; the getter never checks the file system
	 * itself.
	 */
	@JsonIgnore
	private boolean objectFileExists;
	
	/**
	 * Cache for getObjectFilePath; null or empty means it has not been computed yet.
	 */
	@JsonIgnore
	private String objectFilePath;
	
	@JsonIgnore
	private String decodedLinkPath;
	
	@JsonIgnore
	private String decodedLink;


	@JsonIgnore
 	public boolean getObjectFileExists() {
		return objectFileExists;
	}
	
	/**
	 * Determines if the linked document file exists in the
	 * local storage directory.
	 *
	 */
	@JsonIgnore
	public void setObjectFileExists(Context context) {
		// A null or empty link counts as missing without parsing dtype or touching storage.
		if (link == null || link.length() == 0) {
			objectFileExists = false;
			return;
		}

		// getObjectFile is null for LINK, ANALYST_COVERAGE and EVENT pages with no cached path, so
		// those report false.
		File objectFile = getObjectFile(context);
		if (objectFile != null  && objectFile.exists()) {
			objectFileExists = true;
		} else {
			objectFileExists = false;
		}
	}

	@JsonIgnore
	public File getObjectFile(Context context) {
		// Only wraps the path in a File object; no disk access happens here.
		File file = null;
		String path = getObjectFilePath(context);
		if (path != null) {
			file = new File(path);
		}

		return file;
	}
	
	/**
	 * Path to the object's local file. Links, analyst coverage and events
	 * aren't downloaded to a physical file.
	 *
	 */
	@JsonIgnore
	public String getObjectFilePath(Context context) {
		// The cached path is returned as is when present; it is rebuilt only when null or empty.
		String result = objectFilePath;
		// dtype is parsed on every call, even when a cached path exists; a null or non-numeric
		// dtype makes Integer.valueOf throw NumberFormatException.
		DocumentType documentType = DocumentType.valueOf(Integer.valueOf(dtype));

		// LINK, ANALYST_COVERAGE and EVENT pages fall through and return whatever is cached, null
		// if nothing is.
		if ((result == null || result.isEmpty()) &&
				!documentType.equals(DocumentType.LINK) &&
				!documentType.equals(DocumentType.ANALYST_COVERAGE) &&
				!documentType.equals(DocumentType.EVENT)) {
			// Pages default to the app's private files directory.
			String dirStr = context.getFilesDir().getAbsolutePath();
			if (isAudioFile() || isVideoFile()) {
				// save audio and video files to Download directory
				dirStr = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
				// Audio and video go into the public Downloads folder, under a subfolder named
				// after the app's package.
				dirStr += "/" + context.getApplicationContext().getPackageName();
			}

			String linkPath = getObjectFileLinkPath();
			Uri uri = Uri.parse(linkPath);
			String fileName = uri.getLastPathSegment();

			// Only pages that are not pdf, audio or video get the query appended and the name
			// rewritten; the example becomes "page.xml_id=5", then "page.xml_id_5", then
			// "page.html_id_5".
			if (!isAudioFile() && !isVideoFile() && !isPdfFile()) {
				String queryString = uri.getQuery();
				if (queryString != null && !queryString.isEmpty()) {
					fileName += "_" + queryString;
				}

				// remove invalid file characters
				fileName = fileName.replace("?", "_").replace("&", "_").replace("=", "_");

				// xml pages are stored with a .html extension
				fileName = fileName.replace(".xml", ".html");
			}

			// A folder named by the link's hash keeps two links that share a file name from
			// overwriting each other; when the hash is null no such folder is added.
			String linkMd5 = getMD5Link();
			// Pdfs get an extra "pdfs" level before the hash folder, e.g.
			// "<filesDir>/pdfs/<md5>/file.pdf".
			if (isPdfFile()) {
				dirStr += "/pdfs";
			}

			if (linkMd5 != null) {
				dirStr += "/" + linkMd5;
			}

			// keep only the last path segment of the file name
			int index = fileName.lastIndexOf("/");
			// A '/' can come in from the appended query string; only the text after the last one
			// is kept, and with no '/' the index is -1 so the whole name stays.
			String finalFileName = fileName.substring(index + 1, fileName.length());

			// Storing the result here is what makes later calls skip the rebuild.
			objectFilePath = dirStr + "/" + finalFileName;
			result = objectFilePath;
		}

		return result;
	}

	// Directory for the rendered pdf page images
	@JsonIgnore
	public String getPdfPageImageDir(Context context) {
		// Gives "<object dir>/pageimages/<md5>/<timestamp>", so a new timestamp means a fresh
		// folder; for a pdf the hash appears twice, as in
		// "<filesDir>/pdfs/<md5>/pageimages/<md5>/<timestamp>", and a null timestamp or hash
		// becomes the text "null".
		return getObjectFileDir(context) + "/pageimages/"
				+ getMD5Link()
				+ "/" + getTimestamp();

	}

	@JsonIgnore
	public String getMD5Link() {
		String strHash = null;
		if (link != null) {
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("MD5");

				// input
				md.update(link.getBytes());

				// output
				byte[] byteData = md.digest();

				StringBuilder sb = new StringBuilder();
				for (byte aByteData : byteData) {
					// Masking with 0xFF stops sign extension: byte -1 becomes "ff" rather than
					// "ffffffff", and byte 10 gives "a", padded below to "0a" so every byte takes
					// two characters.
					String hexString = Integer.toHexString(0xFF & aByteData);
					if (hexString.length() == 1) {
						sb.append('0');
					}

					sb.append(hexString);
				}

				strHash = sb.toString();
			} catch (NoSuchAlgorithmException e) {
				// The error is only printed and null is returned.
				e.printStackTrace();
			}
		}

		return strHash;
	}

	// Directory containing the object file
	@JsonIgnore
	public String getObjectFileDir(Context context) {
		// Precondition: the page must have a local path, i.e. its type is not LINK,
		// ANALYST_COVERAGE or EVENT, or a path was already cached.
		String path = getObjectFilePath(context);
		// strip the file name from the path
		int index = path.lastIndexOf("/");
		return path.substring(0, index);
	}

	private String getObjectFileLinkPath() {
		// An empty result is stored when the decoded link has no ":/", so such links are
		// re-examined on every call.
		if (decodedLinkPath == null || decodedLinkPath.isEmpty()) {
			decodedLinkPath = "";
			String decoded = getDecodedLink();
			if (decoded != null && !decoded.isEmpty() && decoded.contains(":/")) {
				// Only the text between the first and second ":/" is kept; "a:/b:/c" yields "/b".
				String[] split = decoded.split(":/");
				decodedLinkPath = split[1];
			}
		}

		return decodedLinkPath;
	}

	/**
	 * This and the next two checks each re-parse dtype, with the same NumberFormatException on
	 * null or non-numeric values.
	 */
	@JsonIgnore
	public boolean isVideoFile() {
		DocumentType documentType = DocumentType.valueOf(Integer.valueOf(dtype));
		return DocumentType.VIDEO.equals(documentType);
	}

	@JsonIgnore
	public boolean isAudioFile() {
		DocumentType documentType = DocumentType.valueOf(Integer.valueOf(dtype));
		return DocumentType.AUDIO.equals(documentType);
	}
	
	@JsonIgnore
	public boolean isPdfFile() {
		DocumentType documentType = DocumentType.valueOf(Integer.valueOf(dtype));
		return DocumentType.PDF.equals(documentType);
	}

	@Override
	@JsonIgnore
	public String toString() {
		// Shows title, link, shrlink and date only.
		return "title: " + title + " - link: " + link + " - share: " + shrlink + " - date: " + date;
	}

 	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@JsonIgnore
	public String getDecodedLink() {
		// Decodes once and caches; '+' turns into a space and %xx escapes are decoded, and a
		// malformed escape makes URLDecoder throw IllegalArgumentException.
		if (decodedLink == null || decodedLink.isEmpty()) {
			if (link != null) {
				try {
					decodedLink = URLDecoder.decode(link,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return decodedLink;
	}

	public String getShrlink() {
		return shrlink;
	}

	public void setShrlink(String shrlink) {
		this.shrlink = shrlink;
	}

	public String getAnalystnm() {
		return analystnm;
	}

	public void setAnalystnm(String analystnm) {
		this.analystnm = analystnm;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAllday() {
		return allday;
	}

	public void setAllday(String allday) {
		this.allday = allday;
	}

	public String getSecure() {
		return secure;
	}

	public void setSecure(String secure) {
		this.secure = secure;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getCalid() {
		return calid;
	}

	public void setCalid(String calid) {
		this.calid = calid;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getShremail() {
		return shremail;
	}

	public void setShremail(String shremail) {
		this.shremail = shremail;
	}

	public String getShrsocial() {
		return shrsocial;
	}

	public void setShrsocial(String shrsocial) {
		this.shrsocial = shrsocial;
	}

	public String getModuleTitle() {
		return moduleTitle;
	}

	public void setModuleTitle(String moduleTitle) {
		this.moduleTitle = moduleTitle;
	}

	@JsonIgnore
	public TimeZone getDateTimeZone() {
		TimeZone result = null;

		// Takes everything from the last '+' to the end, or from the last '-' when there is no
		// '+', so a '+' wins even if a '-' comes later; a date ending "+02:00" gives zone
		// "GMT+02:00". The date must be non-null.
		int i = getDate().lastIndexOf("+");
		int j = getDate().lastIndexOf("-");
		if (i != -1 || j != -1) {
			String timeZoneOffset;
			if (i == -1) {
				timeZoneOffset = getDate().substring(j, getDate().length());
			} else {
				timeZoneOffset = getDate().substring(i, getDate().length());
			}

			// TimeZone.getTimeZone returns GMT when the built ID cannot be parsed, so a '-' that
			// is only a date separator yields plain GMT rather than null.
			result = TimeZone.getTimeZone("GMT" + timeZoneOffset);
		}

		return result;
	}

	@JsonIgnore
	public boolean canShare() {
		// True only when shrlink is non-null and non-empty.
		return getShrlink() != null && getShrlink().length() > 0;
	}
}
