package qline.application;

import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.sep.blob.BlobClient;

/**
 * Converts records between <code>BLOB</code> identifiers stored in the database
 * and the <code>BLOB</code> data itself, using a <code>BlobClient</code>
 * for downloading, uploading and removing the data.
 */
public class BlobManager 
{

	private BlobClient client;
	
	public BlobManager(FinalRecord params) {
		client = new BlobClient(params);
	}
	
	public void dispose() {
		client.dispose();
	}

	/**
	 * Method gets every field of <code>rec</code> according to <code>tabdef</code>
	 * and when it finds real BLOB identifier then it loads apropriate BLOB
	 * data from database into a copy of <code>rec</code> and returns that copy.
	 * 
	 * <p>
	 * <b>If</b> <code>rec</code> has no BLOB fields real ones then only link to
	 * <code>rec</code> could be returned.
	 */
	public Record recordToBlobRecord(Record rec, TabDefinitionBlock tabdef)
	{
		// The copy is made lazily on the first BLOB field. With no BLOB fields, rec itself is
		// returned, so callers must not assume a separate record.
		Record result = null;
		ReadOnlyArray fieldArray = tabdef.getAllTableFields();
		for(int i=0; i<fieldArray.getSize(); i++) {
			String fieldId = fieldArray.getString(i);
			ConfigTableLine ctl = tabdef.getTableLine(fieldId);
			ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE)ctl.getColumnOrDefault("TYPE");
			if(ctft == null) {
				Basic.error("Field \""+fieldId+"\" has no TYPE!");
			}
			if(ctft.getType() == ConfigTableFieldTYPE.TYPE_BLOB) {
				if(result == null) {
					result = new Record(rec);
				}
				// A null identifier stays null in the copy. Otherwise the long id is replaced by
				// the byte[] data.
				if(rec.get(fieldId) != null)
					result.put(fieldId, getBlob(rec.getLong(fieldId)));								
			}
		}
		return result == null ? rec : result;
	}
	
	/**
	 * First parameter is new BLOB data second and third the old one.
	 * Unchanged BLOB data keeps its previous identifier; changed data
	 * replaces the previous BLOB with a newly created one.
	 * <p>
	 * If <code>blobRec</code> has no BLOB fields real ones then only link to
	 * <code>blobRec</code> could be returned.
	 * <p>
	 * For more information compare <code>recordToBlobRecord</code> method.
	 */
	public Record blobRecordToRecord(Record blobRec, Record prevBlobRec, Record prevRec, TabDefinitionBlock tabdef)
	{ 
            // prevBlobRec and prevRec must not be null whenever the definition has a BLOB field.
            Record result = null;
            ReadOnlyArray fieldArray = tabdef.getAllTableFields();
            for(int i=0; i<fieldArray.getSize(); i++) 
            {
                String fieldId = fieldArray.getString(i);
                ConfigTableLine ctl = tabdef.getTableLine(fieldId);
                ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE)ctl.getColumnOrDefault("TYPE");
                if(ctft.getType() == ConfigTableFieldTYPE.TYPE_BLOB)
                {
                    if(result == null)
                    {
                        result = new Record(blobRec);
                    }
                    // Compares the new data with the previous data, not with the identifiers.
                    // Unchanged data keeps the stored identifier from prevRec.
                    if (Basic.equals(blobRec.get(fieldId), prevBlobRec.get(fieldId)))
                    {
                        result.put(fieldId, prevRec.get(fieldId));
                    }
                    else
                    {
                        Object data = blobRec.get(fieldId); // (byte[])
                        // Cleared data leaves a null identifier and creates no BLOB.
                        if (data != null)
                            result.put(fieldId, createBlob((byte[])data));
                        else
                            result.put(fieldId, null);
                        // The old BLOB is removed only after the new one is created.
                        if(prevRec.get(fieldId) != null) 
                            removeBlob(prevRec.getLong(fieldId));
                    }
                }
            }	
            return result == null ? blobRec : result;
	}
	
        
	/**
	 * Reads <code>BLOB</code> data for <code>identifier</code>
	 * and returns it as <code>byte[]</code>.
	 */
	private byte[] getBlob(long identifier) {
		return client.get(identifier);
	}
		
	/**
	 * Creates <code>BLOB</code> data and returns real identifier for it.
	 */
	private long createBlob(byte[] data) {
		return client.create(data);
	}
	
	/**
	 * Removes <code>BLOB</code> data with the given identifier.
	 */
	private void removeBlob(long blobId) {
		client.remove(blobId);
	}
	
	public BlobClient getClient() {
		return client;
	}
}
