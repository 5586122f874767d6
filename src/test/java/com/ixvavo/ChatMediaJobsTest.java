/*
 * Drives the real ChatActivity under Robolectric to send voice, photo and file messages, then
 * checks what reaches the peer, the backend's file store and the chat list. Helpers shared with
 * ChatJobsTest set up two users, open the chat and read the peer's messages and the list rows.
 * pressToTalk reaches the recorder worker and its MediaRecorder by reflection and writes the bytes
 * the recording should hold. Each upload can then be compared byte for byte with what fetch reads
 * back from the image service URL. The Gallery provider answers MediaStore queries from a static
 * list that install clears, so gallery tests call install before adding images.
 */
package com.ixvavo;

import static com.ixvavo.ChatJobsTest.openChat;
import static com.ixvavo.ChatJobsTest.peer;
import static com.ixvavo.ChatJobsTest.prop;
import static com.ixvavo.ChatJobsTest.row;
import static com.ixvavo.ChatJobsTest.rows;
import static com.ixvavo.ChatJobsTest.text;
import static com.ixvavo.ChatJobsTest.twoUsers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.yj.chat.ChatMessage;
import com.yj.chat.CwChatWorker;
import com.yj.chat.GlobalData;
import com.ixvavo.ui.partner.ImageLargeActivity;
import com.yj.chat.ui.ChatActivity;
import com.yj.common.FLFile;

/** Voice, photo and file messages: recorded or picked on the real chat screen, uploaded to the stand-in, sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobsTest {

	/**
	 * Reuses ChatJobsTest's teardown, so the peer connection opened by twoUsers is closed after
	 * every test here, whether it passes or fails.
	 */
	@After
	public void closePeer() {
		new ChatJobsTest().closePeer();
	}

	/** What the stand-in serves at this URL (through the proxy setting, as the app and the peer fetch it). */
	static byte[] fetch(String url) throws Exception {
		// Reads through java.net.URL rather than the backend's store, so the assertion covers the
		// HTTP path; try-with-resources closes the stream even when reading throws.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static void touch(View v, int action, float y) {
		// Down time and event time are both the current uptime. x stays at 10 and only y varies,
		// because the tests move the finger only vertically. The event is dispatched directly and
		// not recycled.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** Presses the talk button; once the recorder runs, the "microphone" fills the file it records to. */
	static CwChatWorker pressToTalk(ChatActivity chat, byte[] voice) throws Exception {
		// The mode toggle is clicked only when the voice button is not visible, so a screen
		// already in voice mode is left as it is.
		if (chat.findViewById(R.id.chat_voice_btn).getVisibility() != View.VISIBLE) {
			chat.findViewById(R.id.chatting_mode_btn).performClick();
		}
		touch(chat.findViewById(R.id.chat_voice_btn), MotionEvent.ACTION_DOWN, 300);
		// The worker is read by field name, so renaming mRecorderAndMsgWorker breaks this helper.
		// isRecording is polled for up to 5000 ms rather than checked once.
		CwChatWorker recorder = ReflectionHelpers.getField(chat, "mRecorderAndMsgWorker");
		assertTrue(TestHost.idleUntil(recorder::isRecording, 5000));
		MediaRecorder mic = ReflectionHelpers.getField(recorder, "mRecorder");
		// Robolectric's MediaRecorder records nothing, so the given bytes are written to the
		// recorder's output path. The later upload must contain exactly these bytes.
		Files.write(new File(shadowOf(mic).getOutputPath()).toPath(), voice);
		return recorder;
	}

	@Test
	public void aVoiceMessageIsRecordedUploadedSentAndPlayed() throws Exception {
		UserModel me = twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		byte[] voice = "#!AMR\n voice of 1.3 seconds".getBytes("UTF-8");
		pressToTalk(chat, voice);
		View panel = chat.findViewById(R.id.chat_talk_voice_panel);
		assertTrue(TestHost.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 5000));
		// Holding for at least 1.3 s gets past the too-short check exercised in
		// aRecordingUnderOneSecondOrSlidAwayIsNotSent. The duration assertion below expects at
		// least this value.
		Thread.sleep(1300);
		touch(chat.findViewById(R.id.chat_voice_btn), MotionEvent.ACTION_UP, 300);

		Message m = peer.receive();
		assertEquals("sound", prop(m, "msgType"));
		float seconds = ((Number) prop(m, "duration")).floatValue();
		// The upper bound of 10 s leaves room for slow idling. The message carries the duration as
		// a number, and its body is the upload key.
		assertTrue(String.valueOf(seconds), seconds >= 1.3f && seconds < 10f);
		String key = m.getBody();
		assertArrayEquals(voice, TestHost.backend().store.files.get(key));
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 1, 5000));
		// The row shows the duration with one decimal and a trailing double quote, so 1.34 becomes
		// 1.3"; Locale.US keeps the decimal point a dot.
		assertEquals(String.format(java.util.Locale.US, "%.1f\"", seconds),
				text(row(chat, 0), R.id.talk_box_sound_tv).toString());

		// the other user plays it from its key, and answers with it; the app plays the answer the same way
		String url = "http://api.imageservice.example/message_sound/view/" + key;
		// The view URL is a fixed path plus the key. When the app plays the peer's answer, the
		// same URL must be the MediaPlayer's data source.
		assertArrayEquals(voice, fetch(url));
		peer.send(me.getU_id(), ChatMessage.MESSAGE_TYPE.sound, key, "duration", seconds);
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 2, 10000));
		// Playback is detected by the row icon switching to the chat_voice_playing drawable,
		// polled for up to 5000 ms after the click.
		row(chat, 1).findViewById(R.id.talk_box_bubble).performClick();
		assertTrue(TestHost.idleUntil(() -> shadowOf(((ImageView) row(chat, 1).findViewById(R.id.talk_box_sound_iv))
				.getDrawable()).getCreatedFromResId() == R.drawable.chat_voice_playing, 5000));
		// mAudioPlayer and its mPlayer are read by field name, so renaming either breaks this
		// check.
		Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mAudioPlayer"), "mPlayer");
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(url),
				shadowOf((android.media.MediaPlayer) player).getDataSource());
	}

	/** The phone's media store: the images that the test puts on the storage, with their orientation. */
	public static class Gallery extends ContentProvider {
		/**
		 * Each entry is {id, absolute path, orientation}. The ids are 1-based positions at insert
		 * time, so clearing the list in install restarts them at 1. The list is static and shared
		 * by every test in the JVM.
		 */
		static final List<Object[]> images = new ArrayList<Object[]>();

		/** The device's media store, empty. */
		static void install() {
			images.clear();
			// Registers this provider under the MediaStore authority, so the app's media URI
			// queries reach query below.
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		}

		/** A photo of this size in this folder (under the storage's public directory of this type), a JPEG. */
		static File photo(String type, String folder, String name, int width, int height) throws Exception {
			// Writes a real JPEG of the given pixel size with ImageIO, creating the folder first.
			// Width and height are the stored pixels, before any EXIF rotation.
			File f = new File(Environment.getExternalStoragePublicDirectory(type), folder + "/" + name);
			f.getParentFile().mkdirs();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
					java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
			return f;
		}

		/** The photo, in the media store too. */
		static Uri add(String type, String folder, String name, int width, int height, int orientation)
				throws Exception {
			File f = photo(type, folder, name, width, height);
			// The id is size + 1 taken before adding, and the URI uses size after adding, so the
			// two agree. After install, the first image gets id 1 and a URI ending in 1.
			images.add(new Object[] { (long) images.size() + 1, f.getAbsolutePath(), orientation });
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Without a projection, all three known columns are returned.
			String[] cols = projection != null ? projection : new String[] { "_id", "_data", "orientation" };
			MatrixCursor c = new MatrixCursor(cols);
			String id = uri.getLastPathSegment();
			for (Object[] img : images) {
				// A numeric last segment selects the one image with that id. Any other last
				// segment, such as a collection URI, returns every image.
				if (id.matches("\\d+") && !id.equals(String.valueOf(img[0]))) {
					continue;
				}
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					// Columns other than _id, _data and orientation are filled with null.
					row[i] = cols[i].equals("_id") ? img[0] : cols[i].equals("_data") ? img[1]
							: cols[i].equals("orientation") ? img[2] : null;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as JPEG; insert, delete and update change nothing.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Takes a photo (dialog item 0) or picks one from the gallery (item 1); the system answers with this result. */
	static void photo(ChatActivity chat, int item, Intent result) {
		// The add button opens a chooser dialog. Item 0 must start the camera capture intent and
		// item 1 a content pick, and the given result then returns as RESULT_OK for that intent.
		chat.findViewById(R.id.photo_add_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}

	/** The photo that stood on its side (300 x 200) went upright, and that file went out with its size. */
	static void assertSentUpright(Message m, File photo) throws Exception {
		assertEquals("image", prop(m, "msgType"));
		// inJustDecodeBounds reads only the size. Reading 200 wide and 300 high means the 300 x
		// 200 file was rewritten turned by 90 degrees.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), o);
		assertEquals(200, o.outWidth);
		assertEquals(300, o.outHeight);
		int w = ((Number) prop(m, "width")).intValue();
		int h = ((Number) prop(m, "height")).intValue();
		// The sent size may be scaled, so only its ratio is checked: width times 3 must equal
		// height times 2 within 3. For example, 200 x 300 gives 600 and 600.
		assertEquals(w * 3, h * 2, 3);
		assertEquals(0, ((Number) prop(m, "draw")).intValue());
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				fetch("http://api.imageservice.example/message_image/view/" + m.getBody()));
	}

	@Test
	public void aPhotoFromTheCameraOrTheGalleryIsTurnedUprightUploadedAndSentWithItsSize() throws Exception {
		twoUsers();
		Gallery.install();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		// the camera leaves the photo in the phone's DCIM folder (turned, in its EXIF) and hands back a thumbnail
		File shot = Gallery.photo(Environment.DIRECTORY_DCIM, "Camera", "IMG_0002.jpg", 300, 200);
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		photo(chat, 0, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		assertSentUpright(peer.receive(), shot);

		// the gallery: the media store tells the picked photo's file and orientation
		Uri picked = Gallery.add(Environment.DIRECTORY_PICTURES, "Chat", "IMG_0003.jpg", 300, 200, 90);
		photo(chat, 1, new Intent().setData(picked));
		assertSentUpright(peer.receive(), new File((String) Gallery.images.get(0)[1]));
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 2, 5000));
		ViewGroup.LayoutParams shown = row(chat, 1).findViewById(R.id.chat_img_iv).getLayoutParams();
		// A list image taller than it is wide shows that the upright size was used.
		assertTrue(shown.height > shown.width);

		// a tapped photo opens large, at its place among the chat's photos
		row(chat, 1).findViewById(R.id.talk_box_bubble).performClick();
		ImageLargeActivity large = TestHost.follow(chat, ImageLargeActivity.class);
		// The camera photo and the gallery photo make two photos, and the tapped row is the
		// second, hence 2 / 2.
		assertEquals("2 / 2", ((TextView) large.findViewById(R.id.photoview_index)).getText().toString());
	}

	@Test
	public void aFileIsUploadedAndSentWithItsNameAndSize() throws Exception {
		twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		byte[] doc = new byte[2048];
		java.util.Arrays.fill(doc, (byte) 'x');
		// The file goes under FLFile's storage path, where the test expects the chat to look it up
		// by the fileName extra of the request code 10000 result.
		File f = new File(FLFile.getSDPath() + "/wqtx/cache/downFile/行程.pdf");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), doc);
		shadowOf(chat).callOnActivityResult(10000, Activity.RESULT_OK, new Intent().putExtra("fileName", "行程.pdf"));

		Message m = peer.receive();
		assertEquals("file", prop(m, "msgType"));
		assertEquals("行程.pdf", prop(m, "fileName"));
		// 2048 bytes are sent as the string 2048 and shown as 2048 / 1024 with one decimal, 2.0KB.
		assertEquals("2048", prop(m, "fileSize"));
		assertArrayEquals(doc, fetch("http://api.imageservice.example/message_file/view/" + m.getBody()));
		assertTrue(TestHost.idleUntil(() -> rows(chat) == 1, 5000));
		assertEquals("行程.pdf", text(row(chat, 0), R.id.talk_box_content).toString());
		assertEquals("2.0KB", text(row(chat, 0), R.id.talk_box_file_size).toString());
	}

	@Test
	public void aRecordingUnderOneSecondOrSlidAwayIsNotSent() throws Exception {
		twoUsers();
		ChatActivity chat = openChat(peer.user.getU_id(), "小红").get();
		// The slide distance below is a fifth of GlobalData.SCREEN_HEIGHT, so the field is set
		// from the display before any recording starts.
		GlobalData.SCREEN_HEIGHT = chat.getResources().getDisplayMetrics().heightPixels;
		// Taken before recording, so the end can check that neither recording was uploaded.
		int uploads = TestHost.backend().store.files.size();

		pressToTalk(chat, "#!AMR\n short".getBytes("UTF-8"));
		// Released at once without sleeping, so the recording lasts well under a second and only
		// the toast follows.
		touch(chat.findViewById(R.id.chat_voice_btn), MotionEvent.ACTION_UP, 300);
		assertTrue(TestHost.idleUntil(() -> "录音时间太短".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// Cleared so the later null check would see any toast raised by the cancelled recording.
		ShadowToast.reset();
		CwChatWorker recorder = pressToTalk(chat, "#!AMR\n cancelled".getBytes("UTF-8"));
		String path = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mRecorder")).getOutputPath();
		Thread.sleep(1300);
		// Moving up a fifth of the screen height from y = 300 must change the panel hint before
		// release. Releasing there must then delete the recorded file.
		touch(chat.findViewById(R.id.chat_voice_btn), MotionEvent.ACTION_MOVE, 300 - GlobalData.SCREEN_HEIGHT / 5);
		assertEquals("手指松开取消", text(chat.getWindow().getDecorView(), R.id.chat_talk_panel_hint).toString());
		touch(chat.findViewById(R.id.chat_voice_btn), MotionEvent.ACTION_UP, 300 - GlobalData.SCREEN_HEIGHT / 5);
		assertTrue(TestHost.idleUntil(() -> !new File(path).exists(), 5000));

		// Idles a full 1500 ms on a condition that never holds, giving any late toast, message or
		// upload time to appear before the negative checks.
		TestHost.idleUntil(() -> false, 1500);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(peer.inbox.poll());
		assertEquals(0, rows(chat));
		assertEquals(uploads, TestHost.backend().store.files.size());
	}
}
