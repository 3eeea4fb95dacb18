package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Part of the cloud store stand-in (CloudStore): what the Daum image and conversion servers derive
 * from a stored file's bytes (thumbnails, EXIF, video size and duration, ID3 tags, zip entries,
 * documents converted to an HTML page).
 */
public final class MediaInfo {
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private MediaInfo() {
	}

	/** The image scaled to fit w x h as JPEG, or null if the bytes are not an image. */
	static byte[] thumbnail(byte[] data, int w, int h) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) {
				return null;
			}
			double scale = Math.min(1, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
			int tw = Math.max(1, (int) Math.round(src.getWidth() * scale)), th = Math.max(1, (int) Math.round(src.getHeight() * scale));
			BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, tw, th, Color.WHITE, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	// ---- EXIF: the TIFF block of a JPEG's APP1 segment ----

	private static int u16(byte[] b, int i, boolean le) {
		return le ? (b[i] & 255) | (b[i + 1] & 255) << 8 : (b[i] & 255) << 8 | (b[i + 1] & 255);
	}

	private static long u32(byte[] b, int i, boolean le) {
		return (long) u16(b, le ? i + 2 : i, le) << 16 | u16(b, le ? i : i + 2, le);
	}

	/** The EXIF values the detail panel shows, keyed and formatted as the app reads them. */
	static Map<String, Object> exif(byte[] b) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		try {
			for (int p = 2; b.length > 4 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8 && (b[p] & 255) == 0xFF; p += 2 + u16(b, p + 2, false)) {
				int marker = b[p + 1] & 255;
				if (marker == 0xE1 && new String(b, p + 4, 4, LATIN1).equals("Exif")) {
					int t = p + 10;
					boolean le = b[t] == 'I';
					ifd(b, t, le, (int) u32(b, t + 4, le), m);
					break;
				}
				if (marker == 0xDA) {
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// a truncated block: keep what was read
		}
		if (!m.isEmpty() && !m.containsKey("Exif Image Width")) {
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
				m.put("Exif Image Width", img.getWidth() + " pixels");
				m.put("Exif Image Height", img.getHeight() + " pixels");
			} catch (Exception e) {
				// no size then
			}
		}
		return m;
	}

	private static void ifd(byte[] b, int t, boolean le, int off, Map<String, Object> m) {
		for (int i = 0, n = u16(b, t + off, le); i < n; i++) {
			int e = t + off + 2 + 12 * i, tag = u16(b, e, le), type = u16(b, e + 2, le), count = (int) u32(b, e + 4, le);
			int size = (type == 3 ? 2 : type == 4 ? 4 : type == 5 ? 8 : 1) * count;
			int v = size <= 4 ? e + 8 : t + (int) u32(b, e + 8, le);
			long num = type == 3 ? u16(b, v, le) : u32(b, v, le);
			double real = type == 5 ? (double) num / Math.max(1, u32(b, v + 4, le)) : num;
			switch (tag) {
			case 0x8769: ifd(b, t, le, (int) num, m); break;
			case 0x0110: m.put("Model", new String(b, v, Math.max(0, count - 1), LATIN1).trim()); break;
			case 0x9003: m.put("Date/Time Original", new String(b, v, Math.max(0, count - 1), LATIN1).trim()); break;
			case 0x829A: m.put("Exposure Time", (real < 1 && real > 0 ? "1/" + Math.round(1 / real) : String.valueOf(real)) + " sec"); break;
			case 0x829D: m.put("F-Number", String.format(Locale.US, "F%.1f", real)); break;
			case 0x920A: m.put("Focal Length", String.format(Locale.US, "%.1f mm", real)); break;
			case 0xA002: m.put("Exif Image Width", num + " pixels"); break;
			case 0xA003: m.put("Exif Image Height", num + " pixels"); break;
			case 0x8827: m.put("ISO Speed Ratings", String.valueOf(num)); break;
			case 0x8822: m.put("Exposure Program", String.valueOf(num)); break;
			case 0x9207: m.put("Metering Mode", String.valueOf(num)); break;
			case 0xA402: m.put("Exposure Mode", String.valueOf(num)); break;
			default: break;
			}
		}
	}

	// ---- MP4 boxes (video and m4a) and MP3 (ID3v2 tags, first frame's bit rate) ----

	/** Offset of the first box of the type in b[from, to), or -1. */
	private static int box(byte[] b, int from, int to, String type) {
		for (int p = from; p + 8 <= to; ) {
			long size = u32(b, p, false);
			if (new String(b, p + 4, 4, LATIN1).equals(type)) {
				return p;
			}
			if (size < 8) {
				return -1;
			}
			p += size;
		}
		return -1;
	}

	private static int end(byte[] b, int box) {
		return (int) Math.min(b.length, box + u32(b, box, false));
	}

	/** Seconds from the movie header, or -1. */
	private static double mp4Seconds(byte[] b) {
		int moov = box(b, 0, b.length, "moov"), mvhd = moov < 0 ? -1 : box(b, moov + 8, end(b, moov), "mvhd");
		if (mvhd < 0) {
			return -1;
		}
		boolean v1 = b[mvhd + 8] == 1;
		long scale = u32(b, mvhd + (v1 ? 28 : 20), false);
		long duration = v1 ? u32(b, mvhd + 32, false) << 32 | u32(b, mvhd + 36, false) : u32(b, mvhd + 24, false);
		return scale == 0 ? -1 : (double) duration / scale;
	}

	static Map<String, Object> video(byte[] b) {
		String size = "", duration = "";
		try {
			double seconds = mp4Seconds(b);
			if (seconds >= 0) {
				long s = Math.round(seconds);
				duration = s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%02d:%02d", s / 60, s % 60);
			}
			int moov = box(b, 0, b.length, "moov");
			for (int trak = moov < 0 ? -1 : box(b, moov + 8, end(b, moov), "trak"); trak >= 0 && size.isEmpty(); trak = box(b, end(b, trak), end(b, moov), "trak")) {
				int tkhd = box(b, trak + 8, end(b, trak), "tkhd"), e = end(b, tkhd);
				long w = u32(b, e - 8, false) >> 16, h = u32(b, e - 4, false) >> 16;
				size = w > 0 && h > 0 ? w + "x" + h : "";
			}
		} catch (RuntimeException e) {
			// not an MP4 file: the app shows its "cannot show" text
		}
		return StubServers.map("size", size, "duration", duration);
	}

	private static final String[] ID3 = {"TIT2", "title", "TPE1", "artist", "TALB", "album", "TPE2", "performer",
			"TRCK", "tracknumber", "TPOS", "discnumber", "TYER", "date", "TDRC", "date", "TLEN", "TLEN"};
	private static final int[] MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	private static int syncsafe(byte[] b, int i) {
		return (b[i] & 127) << 21 | (b[i + 1] & 127) << 14 | (b[i + 2] & 127) << 7 | (b[i + 3] & 127);
	}

	/** The picture of an MP3's ID3v2 APIC frame (the cover), or an empty array. */
	static byte[] cover(byte[] b) {
		try {
			if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
				for (int p = 10, end = 10 + syncsafe(b, 6); p + 10 <= end && b[p] != 0; ) {
					int size = b[3] == 4 ? syncsafe(b, p + 4) : (int) u32(b, p + 4, false);
					if (new String(b, p, 4, LATIN1).equals("APIC")) {
						// encoding, MIME type, 0, picture type, description, 0, picture
						int i = p + 11, enc = b[p + 10];
						while (b[i] != 0) i++;
						i += 2;
						if (enc == 1 || enc == 2) {
							while (b[i] != 0 || b[i + 1] != 0) i += 2;
							i += 2;
						} else {
							while (b[i] != 0) i++;
							i++;
						}
						byte[] picture = new byte[p + 10 + size - i];
						System.arraycopy(b, i, picture, 0, picture.length);
						return picture;
					}
					p += 10 + size;
				}
			}
		} catch (RuntimeException e) {
			// a broken tag has no cover
		}
		return new byte[0];
	}

	public static Map<String, Object> music(byte[] b) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		double seconds = -1;
		try {
			int audio = 0;
			if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
				audio = 10 + syncsafe(b, 6);
				for (int p = 10; p + 10 <= audio && b[p] != 0; ) {
					String id = new String(b, p, 4, LATIN1);
					int size = b[3] == 4 ? syncsafe(b, p + 4) : (int) u32(b, p + 4, false);
					for (int i = 0; i < ID3.length && size > 1; i += 2) {
						if (ID3[i].equals(id)) {
							int enc = b[p + 10];
							String cs = enc == 0 ? "ISO-8859-1" : enc == 1 ? "UTF-16" : enc == 2 ? "UTF-16BE" : "UTF-8";
							m.put(ID3[i + 1], new String(b, p + 11, size - 1, Charset.forName(cs)).replace("\0", "").trim());
						}
					}
					p += 10 + size;
				}
			}
			Object tlen = m.remove("TLEN");
			if (tlen != null) {
				seconds = Long.parseLong(tlen.toString()) / 1000.0;
			} else if (box(b, 0, b.length, "moov") >= 0) {
				seconds = mp4Seconds(b);
			} else {
				for (int i = audio; i + 3 < b.length && seconds < 0; i++) {
					int rate = (b[i + 2] >> 4) & 15;
					if ((b[i] & 255) == 0xFF && (b[i + 1] & 0xE6) == 0xE2 && rate > 0 && rate < 15) {
						int kbps = ((b[i + 1] >> 3) & 3) == 3 ? MPEG1[rate] : MPEG2[rate];
						seconds = (b.length - i) * 8.0 / (kbps * 1000);
					}
				}
			}
		} catch (RuntimeException e) {
			// unreadable tags: what was read so far
		}
		m.put("duration", String.format(Locale.US, "%.1f", Math.max(0, seconds)));
		return m;
	}

	// ---- zip listing and document conversion ----

	/** The entry names of a zip, or null if it cannot be read as one. */
	static List<String> zipEntries(byte[] data) {
		List<String> names = new ArrayList<String>();
		String cs = Charset.isSupported("x-windows-949") ? "x-windows-949" : "UTF-8";
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data), Charset.forName(cs))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				names.add(e.getName());
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
		return names.isEmpty() && (data.length < 2 || data[0] != 'P' || data[1] != 'K') ? null : names;
	}

	/** An OOXML document that is an encrypted (OLE compound) file. */
	static boolean encrypted(byte[] b) {
		return b.length > 4 && (b[0] & 255) == 0xD0 && (b[1] & 255) == 0xCF && (b[2] & 255) == 0x11 && (b[3] & 255) == 0xE0;
	}

	/** The document as an HTML page: text files as text, OOXML files by their text runs; null if unsupported. */
	static String toHtml(String name, byte[] data) {
		String ext = "." + CloudStore.ext(name).toLowerCase(Locale.US) + ".";
		String text;
		if (".html.htm.".contains(ext)) {
			return new String(data, Charset.forName("UTF-8"));
		} else if (".txt.log.c.cpp.css.java.js.csv.xml.".contains(ext)) {
			text = new String(data, Charset.forName("UTF-8")).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		} else if (".docx.xlsx.pptx.".contains(ext)) {
			StringBuilder b = new StringBuilder();
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
				for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
					if (e.getName().matches("word/document\\.xml|xl/sharedStrings\\.xml|ppt/slides/slide\\d+\\.xml")) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						for (int n; (n = zip.read(buf)) > 0; ) {
							out.write(buf, 0, n);
						}
						// XML text is already escaped, so dropping the tags leaves safe HTML text
						b.append(out.toString("UTF-8").replaceAll("</(w:p|a:p|si)>", "\n").replaceAll("<[^>]+>", ""));
					}
				}
			} catch (IOException e) {
				return null;
			}
			text = b.toString();
		} else {
			return null;
		}
		String title = name.replace("&", "&amp;").replace("<", "&lt;");
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><pre>" + text + "</pre></body></html>";
	}
}
