/*
 * Persists the flags array as one record in a MIDP record store, writing one boolean per flag, and
 * reads it back into the same array the caller passed in. Both methods return false on any
 * exception; a failed load leaves flags only as far as it was filled.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 此类用于读取和保存游戏数据
 */

public class SaveStore {

	boolean[] flags;// 存着的数据
	/**
	 * Static, so every instance shares the id of the record last read or written.
	 */
	static int recordId = 0;

	public SaveStore(boolean[] flags) {
		this.flags = flags;
	}

	boolean loadFlags() {
		try {
			// 打开游戏记录
			RecordStore rs = RecordStore.openRecordStore("DataFile", true);
			// Record ids are handed out in increasing order starting at 1, so the next id minus
			// one names the most recently added record.
			recordId = rs.getNextRecordID();
			if (recordId > 0)
				recordId--;
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return false;// 没有记录就返回
			}

			byte[] data = rs.getRecord(recordId);
			rs.closeRecordStore();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < flags.length; i++) {
				flags[i] = dis.readBoolean();// 读入数据
			}
			data = null;
			dis = null;
			bais = null;
			System.gc();

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	boolean saveFlags() {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for (int i = 0; i < flags.length; i++) {
				dos.writeBoolean(flags[i]);
			}

			byte[] data = baos.toByteArray();
			rs = RecordStore.openRecordStore("DataFile", true);
			if (rs.getNumRecords() == 0) {
				recordId = rs.addRecord(data, 0, data.length);
			} else {
				// With the single record that the first save adds, the count 1 is also its id, so
				// later saves overwrite that record.
				recordId = rs.getNumRecords();
				rs.setRecord(recordId, data, 0, data.length);
			}
			rs.closeRecordStore();

			data = null;
			dos = null;
			baos = null;
			System.gc();
		} catch (Exception e) {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception closeError) {
			}
			return false;
		}
		return true;
	}
}
