/*
 * 替身: 设备上 MediaStore 的音频表与视频表 (媒体扫描器的结果)。Robolectric 不提供 MediaStore 的
 * 内容提供者; StartApp 与测试用
 *     Robolectric.setupContentProvider(MediaStoreStubProvider.class, MediaStore.AUTHORITY);
 * 注册它。查询时像媒体扫描器一样遍历外部存储, 按扩展名找出音频或视频文件, 标题、歌手、专辑、年份、
 * 时长由平台的 MediaMetadataRetriever 读出 (没有标题时用去掉扩展名的文件名, 没有歌手、专辑时为
 * <unknown>, 与扫描器相同)。按标题排序; 其余查询参数不处理。只读。
 * 它继承 stubs/media-scanner 的 scanFile 应答, 所以注册这一个即可同时代替两者。
 */
package mediaprovider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mediascanner.MediaScannerStubProvider;

/**
 * Answers each query by walking external storage again and reading every matching file's metadata,
 * so unlike the platform MediaStore it keeps no index, and a file copied onto storage shows up in
 * the next query without any scan request.
 */
public class MediaStoreStubProvider extends MediaScannerStubProvider {

	private static final String[] AUDIO_EXT = { ".mp3", ".wav", ".ogg", ".m4a", ".aac", ".amr", ".flac", ".mid", ".wma" };
	private static final String[] VIDEO_EXT = { ".mp4", ".3gp", ".webm", ".mkv", ".avi", ".wmv" };

	private static final String[] AUDIO_COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.BOOKMARK };
	private static final String[] VIDEO_COLUMNS = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT };

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean video = uri.getPathSegments().contains("video");
		List<File> files = new ArrayList<File>();
		scan(Environment.getExternalStorageDirectory(), video ? VIDEO_EXT : AUDIO_EXT, files);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (File file : files) {
			// The _ID is the file's 1-based position in this walk, fixed before sorting, so it can
			// change between queries, unlike the platform's persistent row id.
			rows.add(video ? videoRow(rows.size() + 1, file) : audioRow(rows.size() + 1, file));
		}
		if (sortOrder != null && sortOrder.startsWith("title")) {
			// 标题列在第4列; title_key 与 title 都按不分大小写的标题排序
			rows.sort((a, b) -> ((String) a[3]).compareToIgnoreCase((String) b[3]));
		}
		MatrixCursor cursor = new MatrixCursor(video ? VIDEO_COLUMNS : AUDIO_COLUMNS);
		for (Object[] row : rows) {
			cursor.addRow(row);
		}
		return cursor;
	}

	private static void scan(File dir, String[] extensions, List<File> found) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				scan(child, extensions, found);
			} else {
				String name = child.getName().toLowerCase(Locale.ROOT);
				for (String ext : extensions) {
					if (name.endsWith(ext)) {
						found.add(child);
					}
				}
			}
		}
	}

	private static Object[] audioRow(long id, File file) {
		MediaMetadataRetriever mmr = read(file);
		return new Object[] { id, file.getAbsolutePath(), file.getName(), title(mmr, file),
				or(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), MediaStore.UNKNOWN_STRING),
				or(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), MediaStore.UNKNOWN_STRING),
				mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR), duration(mmr), null };
	}

	private static Object[] videoRow(long id, File file) {
		MediaMetadataRetriever mmr = read(file);
		return new Object[] { id, file.getAbsolutePath(), file.getName(), title(mmr, file), duration(mmr),
				mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
				mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) };
	}

	private static MediaMetadataRetriever read(File file) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(file.getAbsolutePath());
		return mmr;
	}

	private static String title(MediaMetadataRetriever mmr, File file) {
		String name = file.getName();
		return or(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), name.substring(0, name.lastIndexOf('.')));
	}

	private static long duration(MediaMetadataRetriever mmr) {
		String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		return duration == null ? 0 : Long.parseLong(duration);
	}

	private static String or(String value, String otherwise) {
		return value == null ? otherwise : value;
	}
}
