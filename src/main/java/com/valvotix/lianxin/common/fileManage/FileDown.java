/*
 * Downloads chat attachments and contact icons through HttpMsg and stores them under the app's
 * files directory. Each download is first written to an unused name in the cache directory, and
 * only when its length matches the expected size is it copied to the per-contact folder from
 * getFolderName and the cache copy deleted. Target names come from the last segment of a server
 * url, so isInside checks that the canonical path stays within the files directory before anything
 * is written there. After an attachment is stored, a video or voice file of the same name under
 * saveVideoPath or saveVoicePath is removed. I/O failures are printed or logged and not passed to
 * the caller.
 */
package com.valvotix.lianxin.common.fileManage;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.http.HttpMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDown extends FileBase{

	/**
	 * 保存消息附件
	 * @param msg
	 * @param contact
	 * @param context
	 */
	public static void downLoadImg(CdMsg msg, Contact contact, Context context){
		// Skips the download when isFileSizeCorrect reports a complete local copy, or when the
		// message has size 0.
		if(!isFileSizeCorrect(msg, contact, context) && msg.getSize() != 0){  //文件不完整,需要下载
			InputStream is = HttpMsg.download(contact.getId() ,msg.getUrl());
			if(is == null){
				return ;
			}
			File fileCache = new File(context.getCacheDir(), getCacheFileName());
			if(!fileCache.exists()){
				boolean created = fileCache.mkdirs();
				if(!created){
					Log.v("fileCache--", "创建文件失败");
				}
			}
			// Keeps drawing names from getCacheFileName until one does not exist, so an existing
			// cache file is not overwritten.
			while (fileCache.exists()){
				fileCache = new File(context.getCacheDir(), getCacheFileName());
			}

			// Both streams are closed even when reading fails; a short download then fails the
			// size check below and is not moved.
			try (is; OutputStream os = new FileOutputStream(fileCache)) {
				byte[] bs = new byte[1024];
				int b ;
				while((b = is.read(bs, 0, bs.length)) != -1){
					os.write(bs, 0, b);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(fileCache.length() == msg.getSize() || msg.getSize() == 0){  //成功缓存完毕,保存到指定位置
				String folder = getFolderName(contact);
				// The stored name is the url's last path segment, e.g. a url ending in
				// /img/abc.jpg gives folder/abc.jpg.
				folder += "/" + Uri.parse(msg.getUrl()).getLastPathSegment();
				File file = new File(context.getFilesDir(), folder);
				// A name that resolves outside the files directory discards the cached download
				// and stores nothing.
				if (!isInside(context.getFilesDir(), file)){
					fileCache.delete();
					return;
				}
				// mkdirs on the target path also creates its parent folders; the delete below then
				// removes the target entry, an empty directory or an older file, so the copy
				// writes a regular file there.
				if (!file.exists()){
					boolean created = file.mkdirs();
					if (!created){
						Log.v("file--", "创建文件失败");
					}
				}
				if(file.exists() && file.delete()){
					//如果原来文件存在,则删除旧文件
					file = new File(context.getFilesDir(), folder);
				}
				
				try (InputStream fis = new FileInputStream(fileCache); OutputStream fos = new FileOutputStream(file)) {
					byte[] bs = new byte[1024];
					int b;
					while ((b = fis.read(bs, 0, bs.length)) != -1) {
						fos.write(bs, 0, b);
					}
					fis.close();
					fos.close();
					boolean deleted = fileCache.delete();
					if(deleted){
						Log.v("file", fileCache.getPath() + "move files to " + file.getPath());
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A partly copied target is removed, so the attachment counts as not downloaded.
					file.delete();
				}

				String content = msg.getContent();
				// The extension is the text after the last dot, e.g. clip.mp4 gives mp4; content
				// without a dot is compared whole.
				if(content.substring(content.lastIndexOf(".")+ 1).equals("mp4")){  //是个视频
					File video = new File(saveVideoPath + msg.getContent());
					// Deletion happens only for a path that stays inside saveVideoPath.
					if(isInside(new File(saveVideoPath), video) && video.exists()){
						boolean deleted = video.delete();
						if(deleted){
							Log.v("file", saveVideoPath + msg.getContent() + "is deleted");
						}else {
							Log.v("file", saveVideoPath + msg.getContent() + "is deleted false");
						}
					}
				}
				if(content.substring(content.lastIndexOf(".")+ 1).equals("wav")){  //是个语音
					File voice = new File(saveVoicePath + msg.getContent());
					if(isInside(new File(saveVoicePath), voice) && voice.exists()){
						boolean deleted = voice.delete();
						if(deleted){
							Log.v("file", saveVoicePath + msg.getContent()  + "is deleted");
						}else {
							Log.v("file", saveVoicePath + msg.getContent()  + "is deleted false");
						}
					}
				}
			}
		}else {
			Log.v("file", "文件完整不需要重复下载");
		}
	}

	/**
	 *  下载用户头像
	 * @param contact
	 * @param context
	 * @param type
	 */
	public static void downLoadIcon(Contact contact, Context context, String type){
		if(contact == null){
			return;
		}
		// Returns before the user or iconInfo is checked when a correct local icon already exists.
		if(isIconSizeCorrect(contact, context)) {
			Log.v("file", "文件完整不需要重复下载");
			return;
		}

		if(contact.getUser() == null || contact.getUser().getIconInfo() == null){
			return;
		}
		// iconInfo 格式为 "大小/地址"
		String iconInfo = contact.getUser().getIconInfo();
		// iconInfo is "size/url": the text before the first slash is the size and the rest the url;
		// a non-numeric size throws NumberFormatException.
		String url = iconInfo.split("/", 2)[1];
		int size = Integer.parseInt(iconInfo.split("/")[0]);

		// Only the size and url from iconInfo are used locally; the download itself is requested
		// by contact id and type.
		InputStream is = HttpMsg.downloadIcon(contact.getId(), type);
		if(is == null){
			return ;
		}

		File fileCache = new File(context.getCacheDir(), getCacheFileName());
		if(!fileCache.exists()){
			boolean created = fileCache.mkdirs();
			if(!created){
				Log.v("fileCache--", "创建文件失败");
			}
		}
		while (fileCache.exists()){
			fileCache = new File(context.getCacheDir(), getCacheFileName());
		}

		try (is; OutputStream os = new FileOutputStream(fileCache)) {
			byte[] bs = new byte[1024];
			int b ;
			while((b = is.read(bs, 0, bs.length)) != -1){
				os.write(bs, 0, b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Icons need an exact length match with the size from iconInfo, e.g. "2048/x/y.png" needs
		// 2048 bytes; on a mismatch nothing is stored.
		if(fileCache.length() == size){  //成功缓存完毕,保存到指定位置
			String folder = getFolderName(contact);
			// Icons go into an icon subfolder of the contact's folder, named by the url's last
			// segment.
			folder += "/icon/" + Uri.parse(url).getLastPathSegment();
			File file = new File(context.getFilesDir(), folder);
			if (!isInside(context.getFilesDir(), file)){
				fileCache.delete();
				return;
			}
			// As in downLoadImg, mkdirs prepares the parent folders and an existing target entry
			// is deleted before the copy.
			boolean created = file.mkdirs();
			if(file.exists()  && file.delete() && created){
				//如果原来文件存在,则删除旧文件
				file = new File(context.getFilesDir(), folder);
			}

			try (InputStream fis = new FileInputStream(fileCache); OutputStream fos = new FileOutputStream(file)) {
				byte[] bs = new byte[1024];
				int b;
				while ((b = fis.read(bs, 0, bs.length)) != -1) {
					fos.write(bs, 0, b);
				}
				fis.close();
				fos.close();
				boolean deleted = fileCache.delete();
				if(deleted){
					Log.v("file", fileCache.getPath() + "move files to " + file.getPath());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links, and appends a separator so a
	 * sibling with a longer name does not match: with base /data/files, /data/files/a/b.png
	 * passes, /data/files/../x resolves to /data/x and fails, and /data/files2/x fails. An error
	 * while resolving counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
