/*
 * Holds three static image lists that image browsers read through ImageWorker adapters: chat
 * images for one account, images attached to a thread, and SD-card images of one folder. A caller
 * fills a list with getChatAlbum, getAddedThreadImages or getSDMedia before using the matching
 * adapter, because photoes and photoesThumb stay null until filled and the adapters index the
 * lists directly. Each fill replaces the list reference rather than editing the old list, so
 * anyone holding an earlier reference keeps seeing the old entries.
 */
package com.yj.image.browse.provider;

import com.yj.chat.Attachment;
import com.yj.chat.ChatMessage;
import com.yj.chat.db.ChatMessageDbAdapter;
import com.yj.image.browse.util.ImageWorker;
import com.yj.model.FileModel;
import com.yj.sharedpreferences.SharedPreferenesManager;

import java.util.ArrayList;
import java.util.List;

public class ImagesBrowse {

	/**
	 * Null until getChatAlbum runs; only imageWorkerUrlsAdapterForChatPhotoBrowse and getPhotoes
	 * read it.
	 */
	private static List<KeyValueModel> photoes;

	public static List<KeyValueModel> getPhotoes() {
		return photoes;
	}
	
	
	/**
	 * Starts empty. Its size also sets the upper limit on how many SD images the preview fragment
	 * lets the user tick.
	 */
	private static List<String> threadPhotoes = new ArrayList<String>();

	public static List<String> getThreadPhotoes() {
		return threadPhotoes;
	}
	
	private static List<FileModel> photoesThumb;

	public static List<FileModel> getPhotoesThumb() {
		return photoesThumb;
	}
	
	/**
	 * Stores the caller's own list, not a copy, so later changes the caller makes to it show up
	 * here.
	 */
	public static void getAddedThreadImages(List<String> imageList) {
		threadPhotoes = imageList;
	}

    /**
     * Builds one entry per image message that has an attachment, in the order the query returns
     * them. A local path is preferred, and a null or empty path counts as absent, which falls back
     * to a URL built from the attachment key.
     */
    public static void getChatAlbum(String account){
        // Queries only image messages for this account and the current login's user id, so
        // getCurrentLogin must return a login.
        List<ChatMessage> messages = ChatMessageDbAdapter.getInstance().getChatMsgsOfAccountOnlyImage(account
        		, SharedPreferenesManager.getCurrentLogin().getU_id());
        List<KeyValueModel> modelList = new ArrayList<KeyValueModel>();
        for (int i = 0; i < messages.size(); i++) {
			Attachment att = messages.get(i).getAttachment();
			if (att == null) {
				continue;
			}
			KeyValueModel model = new KeyValueModel();
			if (att.getLocalFilePath() != null
					&& !"".equals(att.getLocalFilePath())) {
				model.setValue(att.getLocalFilePath());
			} else {
				String url = String.format(
						"http://api.imageservice.example/message_image/view/%s",
						att.getAttKey());
				model.setValue(url);
			}
			modelList.add(model);
		}
       photoes = modelList;
    }
	
	/**
     * 获取指定SD目录下的资源
     */
	public static void getSDMedia(String fileName, List<FileModel> list){
		// fileName must be non-null because equals is called on it. Example: source names a, b, a
		// with fileName a give two new models.
		String destFileName = fileName;
		List<FileModel> modelList = new ArrayList<FileModel>();
		for (int i = 0; i < list.size(); i++) {
			String fileName2 = list.get(i).getfile_name();
			if(destFileName.equals(fileName2)) {
				// Fresh models are built so that ticking in the preview changes these copies and
				// not the entries of the source list.
				FileModel model = new FileModel();
				model.setfile_path(list.get(i).getfile_path());
				// "0" marks the image as not selected; the preview fragment sets it to "1" when
				// ticked.
				model.setfile_id("0");
				model.setfile_rotate(list.get(i).getfile_rotate());//添加了照片旋转角读取
				modelList.add(model);
			}
		}
		photoesThumb = modelList;
	}
	
	
	/**
	 * Each adapter reads its list at call time, so a later refill is seen without registering the
	 * adapter again.
	 */
	public static final ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapterForChatPhotoBrowse = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public Object getItem(int num) {
			return getPhotoes().get(num);
		}

		@Override
		public int getSize() {
			return getPhotoes().size();
		}
	};
	
	
	public static final ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapterForThreadPhoto = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public Object getItem(int num) {
			return getThreadPhotoes().get(num);
		}

		@Override
		public int getSize() {
			return getThreadPhotoes().size();
		}
	};

	
	public static final ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapterForSDMedia = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public Object getItem(int num) {
			return getPhotoesThumb().get(num);
		}

		@Override
		public int getSize() {
			return getPhotoesThumb().size();
		}
	};
}
