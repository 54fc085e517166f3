/*
 * Reads a packed resource file whose header holds a string count, a blob count, then an offset and
 * length int pair for each string and then for each blob. The constructor reads only that header;
 * each later lookup reopens the resource, skips to the stored offset and reads the stored length.
 * Blobs are decoded into images, and strings are decoded as UTF-8. Any failure is printed, and the
 * method returns whatever it has built so far, such as null or an array with null slots.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class BarResource {
	private String resourcePath;
	/**
	 * Each row holds an entry's byte offset from the file start and its byte length.
	 */
	private int[][] stringTable;
	private int[][] blobTable;

	/**
	 * The header is 8 bytes of counts plus 8 bytes per table row, so with 2 strings and 3 blobs
	 * the first entry's data can start at byte 48 at the earliest.
	 */
	public BarResource(String resourcePath) {
		try {
			this.resourcePath = resourcePath;
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream(resourcePath));

			stringTable = new int[dis.readInt()][2];
			blobTable = new int[dis.readInt()][2];

			for (int i = 0; i < stringTable.length; i++) {
				stringTable[i][0] = dis.readInt();
				stringTable[i][1] = dis.readInt();
			}

			for (int i = 0; i < blobTable.length; i++) {
				blobTable[i][0] = dis.readInt();
				blobTable[i][1] = dis.readInt();
			}

			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public byte[] readBlob(int resId) {
		byte[] bytes = null;

		try {
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream(resourcePath));

			// Each read opens a fresh stream, so skipping the stored offset lands on the entry
			// counted from the file start. A stream may skip or read fewer bytes than asked, so
			// both are read in full.
			dis.readFully(new byte[blobTable[resId][0]]);
			bytes = new byte[blobTable[resId][1]];
			dis.readFully(bytes);
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bytes;
	}

	/**
	 * Skips once, to the first blob only, then reads every blob back to back, so later offsets are
	 * never consulted and blobs must lie contiguously in table order. With an empty table the
	 * lookup of row 0 throws, and the catch returns an empty array.
	 */
	public byte[][] readAllBlobs() {
		byte[][] blobs = new byte[blobTable.length][];

		try {
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream(resourcePath));

			dis.readFully(new byte[blobTable[0][0]]);

			for (int i = 0; i < blobTable.length; i++) {
				blobs[i] = new byte[blobTable[i][1]];
				dis.readFully(blobs[i]);
			}

			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return blobs;
	}

	public Image getImage(int resId) {
		byte[] bytes = readBlob(resId);
		return Image.createImage(bytes, 0, bytes.length);
	}

	public Image[] getImages() {
		byte[][] blobs = readAllBlobs();
		Image[] images = new Image[blobs.length];

		for (int i = 0; i < blobs.length; i++) {
			images[i] = Image.createImage(blobs[i], 0, blobs[i].length);
		}

		return images;
	}

	/**
	 * Uses the same skip-and-read pattern as readBlob against the string table, and returns null
	 * if any step throws.
	 */
	public String getString(int resId) {
		String text = null;

		try {
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream(resourcePath));

			dis.readFully(new byte[stringTable[resId][0]]);
			byte[] bytes = new byte[stringTable[resId][1]];
			dis.readFully(bytes);
			text = new String(bytes, "UTF-8");
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return text;
	}

	/**
	 * Like readAllBlobs, it makes one skip to the first string and then decodes consecutive
	 * entries.
	 */
	public String[] getStrings() {
		String[] texts = new String[stringTable.length];

		try {
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream(resourcePath));

			dis.readFully(new byte[stringTable[0][0]]);

			for (int i = 0; i < stringTable.length; i++) {
				byte[] bytes = new byte[stringTable[i][1]];
				dis.readFully(bytes);
				texts[i] = new String(bytes, "UTF-8");
			}

			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return texts;
	}
}
