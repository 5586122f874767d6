/*
 * A Robolectric test of the partner photo album. It adds one photo by camera and one through the
 * album picker, reopens the album to check that both are listed, and pages through them in the
 * large viewer. The camera step writes a JPEG to the path the app asked for. The picker and the
 * save step read and write through ChatMediaJobsTest.Gallery, whose image rows are held in a
 * static list. SavingGallery extends that provider so inserts create a file in Pictures and
 * openFile maps a row id back to its path, letting the viewer's save write real bytes.
 */
package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixvavo.ui.partner.ImageFragment;
import com.ixvavo.ui.partner.ImageLargeActivity;
import com.ixvavo.ui.partner.PartnerImageAddActivity;
import com.yj.common.YJConstant;
import com.yj.image.browse.provider.ImagesBrowse;
import com.yj.image.browse.ui.SDCardMediaFolderCountActivity;

/** The partner photo album (camera and album picker, each photo uploaded) and the large-image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PartnerAlbumTest {

	@Test
	public void photosAddedByCameraAndAlbumAreUploadedListedAndShownLarge() throws Exception {
		// The backend and external storage are brought up before any screen is built.
		TestHost.backend();
		TestHost.mountStorage();
		TestHost.loginAs("阿光", "guang" + System.nanoTime() + "@example.org", "secret12");
		ActivityController<PartnerImageAddActivity> ctl = Robolectric.buildActivity(PartnerImageAddActivity.class).setup();
		PartnerImageAddActivity album = ctl.get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// The progress bar turning GONE marks the end of the album's first load, so the grid's
		// tiles are final before any tap.
		assertTrue(TestHost.idleUntil(() -> album.findViewById(R.id.progressBar1).getVisibility() == android.view.View.GONE, PartnerJobsTest.WAIT));

		// the camera
		addTile(grid, 0);
		// The capture activity never runs, so the JPEG is written to the EXTRA_OUTPUT path the
		// album asked for before RESULT_OK is returned with no data.
		Intent camera = shadowOf(album).getNextStartedActivity();
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(TestHost.idleUntil(() -> "照片上传成功".equals(ShadowToast.getTextOfLatestToast()), PartnerJobsTest.WAIT));

		// the album picker: a folder, then a photo in it
		ChatMediaJobsTest.Gallery.install();
		// The gallery provider is installed with one image in DCIM/Camera, so the picker has a
		// folder holding one photo.
		ChatMediaJobsTest.Gallery.add(android.os.Environment.DIRECTORY_DCIM, "Camera", "trip.jpg", 40, 30, 0);
		// Toasts are cleared so that the next wait sees the second upload's message, not the
		// camera upload's.
		ShadowToast.reset();
		addTile(grid, 1);
		// The first folder tap opens the same picker class again, now listing that folder's
		// photos.
		SDCardMediaFolderCountActivity folders = TestHost.follow(album, SDCardMediaFolderCountActivity.class);
		GridView folderGrid = (GridView) folders.findViewById(R.id.media_gv);
		folderGrid.performItemClick(folderGrid.getChildAt(0), 0, 0);
		SDCardMediaFolderCountActivity preview = TestHost.follow(folders, SDCardMediaFolderCountActivity.class);
		GridView photos = (GridView) preview.findViewById(R.id.media_in_folder_gv);
		photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.media_cbx).performClick();
		preview.findViewById(R.id.btn_next).performClick();
		// The picker's next step starts an intent that is handed to the still-running album
		// through newIntent, which starts the second upload.
		ctl.newIntent(shadowOf(preview).getNextStartedActivity());
		assertTrue(TestHost.idleUntil(() -> "照片上传成功".equals(ShadowToast.getTextOfLatestToast()), PartnerJobsTest.WAIT));

		// opened again, the album lists both; a tap shows them large
		PartnerImageAddActivity again = Robolectric.buildActivity(PartnerImageAddActivity.class).setup().get();
		ImageFragment fragment = (ImageFragment) again.getSupportFragmentManager().findFragmentById(R.id.image_fragment);
		// The new album lists three entries: the two uploaded photos plus the add entry.
		assertTrue(TestHost.idleUntil(() -> fragment.pathList.size() == 3, PartnerJobsTest.WAIT));
		GridView grid2 = (GridView) again.findViewById(R.id.gridview);
		// A short idle lets the grid lay out its children before one is read by index.
		TestHost.idle(100);
		grid2.getChildAt(0).findViewById(R.id.thread_img).performClick();
		assertEquals(3, fragment.pathList.size());
		// The list handed to the large viewer drops the add entry, so it holds only the two photos
		// and the index reads 1 / 2, then 2 / 2.
		assertEquals(2, ImagesBrowse.getThreadPhotoes().size());
		assertFalse(ImagesBrowse.getThreadPhotoes().contains(YJConstant.IMG_ADD));
		ImageLargeActivity large = TestHost.follow(again, ImageLargeActivity.class);
		assertEquals("1 / 2", PartnerJobsTest.text(large, R.id.photoview_index));
		large.findViewById(R.id.photoview_next).performClick();
		assertEquals("2 / 2", PartnerJobsTest.text(large, R.id.photoview_index));

		// a group topic's photos offer "save to album", into the media store
		Robolectric.setupContentProvider(SavingGallery.class, MediaStore.AUTHORITY);
		// SavingGallery now answers for the media store authority. The group tag makes the
		// viewer's menu offer save to album.
		Intent fromTopic = new Intent(RuntimeEnvironment.getApplication(), ImageLargeActivity.class)
				.putExtra("filePath", ImagesBrowse.getThreadPhotoes().get(0)).putExtra("tag", "group");
		ImageLargeActivity topic = Robolectric.buildActivity(ImageLargeActivity.class, fromTopic).setup().get();
		topic.findViewById(R.id.btn_next).performClick();
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.exitoradd_group).performClick();
		// The save must toast success. Row 1 is the saved photo because row 0 is the trip.jpg
		// added earlier, and a non-empty file proves bytes were written through openFile.
		assertTrue(TestHost.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), PartnerJobsTest.WAIT));
		assertTrue(new File((String) ChatMediaJobsTest.Gallery.images.get(1)[1]).length() > 0);
	}

	/** The gallery, which takes a new photo as the media store does: a row, then its file written. */
	public static class SavingGallery extends ChatMediaJobsTest.Gallery {
		/**
		 * Insert adds a row and a file location in Pictures, and leaves the file empty until the
		 * caller opens it for writing.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			File f = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
					System.nanoTime() + ".jpg");
			// The Pictures folder may not exist yet on fresh storage, so it is created first.
			f.getParentFile().mkdirs();
			// Row ids are 1-based: with one row present, the new row gets id 2 at index 1. The
			// returned URI ends in 2 because images.size() is read after the add.
			images.add(new Object[] { (long) images.size() + 1, f.getAbsolutePath(), 0 });
			return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// This reverses insert's numbering: a URI ending in 2 opens the path stored at index
			// 1.
			File f = new File((String) images.get(Integer.parseInt(uri.getLastPathSegment()) - 1)[1]);
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
		}
	}

	/** Taps the album's tile at this place (the add tile) and picks the dialog's item: 0 camera, 1 album. */
	static void addTile(GridView grid, int at) {
		// The tile index doubles as the dialog item. The add tile sits after the photos already
		// listed: at 0 with none, which matches camera, and at 1 after one photo, which matches
		// album.
		TestHost.idle(100);
		grid.getChildAt(at).findViewById(R.id.thread_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at);
	}

	/**
	 * Writes a small 60x40 JPEG at quality 90, creating parent folders. It returns the same file
	 * so calls can chain.
	 */
	static File jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
