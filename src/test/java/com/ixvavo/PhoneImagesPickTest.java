/*
 * Drives the phone-image picker: the phone's storage is filled with images in two folders, the
 * folder list is opened, and its first folder's preview is checked. `openCameraFolder` builds the
 * gallery, waits for the asynchronous folder load and follows the click into the preview. `tick`
 * clicks a checkbox in that preview. Each test first seeds `ImagesBrowse.getAddedThreadImages`
 * with the album's current images, which sets how many more the preview lets through.
 */
package com.ixvavo;

import static com.ixvavo.ChatJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ixvavo.ChatMediaJobsTest.Gallery;
import com.ixvavo.ui.partner.PartnerImageAddActivity;
import com.yj.image.browse.provider.ImagesBrowse;
import com.yj.image.browse.ui.SDCardMediaFolderCountActivity;

/** Picking the phone's images by folder for the partner album (SDCardMediaFolderCountActivity and its preview). */
@RunWith(RobolectricTestRunner.class)
public class PhoneImagesPickTest {

	/** The phone with photos in two folders; the folder list opened as the partner album opens it, then one folder. */
	private SDCardMediaFolderCountActivity openCameraFolder(String... names) throws Exception {
		// The backend and mounted storage come first, since the folder list reads the gallery as
		// soon as it is set up.
		TestHost.backend();
		TestHost.mountStorage();
		Gallery.install();
		for (String name : names) {
			// Camera gets one image per name and Screenshots gets one, so the list has exactly two
			// folder rows.
			Gallery.add(Environment.DIRECTORY_DCIM, "Camera", name, 40, 30, 0);
		}
		Gallery.add(Environment.DIRECTORY_PICTURES, "Screenshots", "screen.jpg", 30, 60, 0);
		// Granted before the activity is built, so its image query runs with the permission in
		// place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		SDCardMediaFolderCountActivity folders = Robolectric.buildActivity(SDCardMediaFolderCountActivity.class)
				.setup().get();
		GridView gv = (GridView) folders.findViewById(R.id.media_gv);
		// Waits up to 5000 ms for the load; with three names the Camera row's count text is "3"
		// followed by the suffix.
		assertTrue(TestHost.idleUntil(() -> gv.getAdapter().getCount() == 2 && text(gv.getAdapter().getView(0, null, gv),
				R.id.media_files_count).toString().equals(names.length + "张"), 5000));
		View camera = gv.getAdapter().getView(0, null, gv);
		assertEquals("Camera", text(camera, R.id.folder_name).toString());
		assertEquals("Screenshots", text(gv.getAdapter().getView(1, null, gv), R.id.folder_name).toString());
		// Row 0 starts another instance of the same activity class as the folder's preview, which
		// `TestHost.follow` takes.
		gv.performItemClick(camera, 0, 0);
		SDCardMediaFolderCountActivity preview = TestHost.follow(folders, SDCardMediaFolderCountActivity.class);
		TestHost.idle(100);
		return preview;
	}

	/**
	 * Indexes laid-out grid children, so the preview must have drawn its rows first; the box is
	 * returned so callers can check its state after the click.
	 */
	private static CheckBox tick(SDCardMediaFolderCountActivity preview, int i) {
		GridView grid = (GridView) preview.findViewById(R.id.media_in_folder_gv);
		CheckBox box = (CheckBox) grid.getChildAt(i).findViewById(R.id.media_cbx);
		box.performClick();
		return box;
	}

	@Test
	public void pickedImagesOfAFolderGoToThePartnerAlbum() throws Exception {
		// Nothing is in the album yet, so no tick is refused.
		ImagesBrowse.getAddedThreadImages(new ArrayList<String>());
		SDCardMediaFolderCountActivity preview = openCameraFolder("a.jpg", "b.jpg", "c.jpg");
		assertEquals("Camera", text(preview.getWindow().getDecorView(), R.id.title).toString());
		GridView grid = (GridView) preview.findViewById(R.id.media_in_folder_gv);
		assertEquals(3, grid.getChildCount());
		tick(preview, 0);
		// Rows 0 and 2 are ticked and row 1 is skipped, so the count reads 2 and the result holds
		// only those two paths.
		tick(preview, 2);
		assertEquals("2", text(preview.getWindow().getDecorView(), R.id.media_selected_count).toString());
		preview.findViewById(R.id.btn_next).performClick();

		Intent album = shadowOf(preview).getNextStartedActivity();
		assertEquals(PartnerImageAddActivity.class.getName(), album.getComponent().getClassName());
		// Masked so that only these two flags are compared; any others may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				album.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		String[] picked = album.getStringArrayExtra("imgArr");
		// Each `Gallery.images` entry keeps its path at index 1; the expected order follows the
		// tick order, 0 then 2.
		assertArrayEquals(new String[] { (String) Gallery.images.get(0)[1], (String) Gallery.images.get(2)[1] }, picked);
	}

	@Test
	public void noImageOrMoreThanTheAlbumTakesIsRefused() throws Exception {
		// the partner album holds 999 photos of its 1000
		ImagesBrowse.getAddedThreadImages(new ArrayList<String>(Collections.nCopies(999, "photo")));
		SDCardMediaFolderCountActivity preview = openCameraFolder("a.jpg", "b.jpg");
		// Sending with nothing ticked shows a toast and starts no screen.
		preview.findViewById(R.id.media_send).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(preview).getNextStartedActivity());

		// With 999 images already in the album, the first tick is taken; the second stays
		// unchecked and a toast names the one image left.
		assertTrue(tick(preview, 0).isChecked());
		assertFalse(tick(preview, 1).isChecked());
		assertEquals("最多可以上传1张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(preview.getWindow().getDecorView(), R.id.media_selected_count).toString());
		preview.findViewById(R.id.media_send).performClick();
		// Only the single ticked path is handed on.
		assertEquals(1, shadowOf(preview).getNextStartedActivity().getStringArrayExtra("imgArr").length);
	}
}
