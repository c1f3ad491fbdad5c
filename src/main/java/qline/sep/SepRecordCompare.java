/*
 * Orders two records by the fields named in the order list, taken in sequence. Each field is
 * compared with the client's default comparison for its field type, the first non-zero result
 * decides, and records that match on every listed field, or any two records when the list is
 * empty, compare as 0.
 */
package qline.sep;

import qline.basics.Compare;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

public class SepRecordCompare extends Compare
{
	private RecordType rt;
	private ReadOnlyArray order;
	private SepClient client;
	
	public SepRecordCompare(SepNode node, RecordType rt, ReadOnlyArray order)
	{
		this.rt = rt;
		this.order = order;
		this.client = node.getSepClient();
	}
	
	public SepRecordCompare(SepTable t)
	{
		rt = t.getRecordType();
		order = t.getOrder();
		client = t.getSepTransaction().getSepClient();
	}
	
	public int compare(Object l, Object r)
	{
		ReadOnlyRecord rl = (ReadOnlyRecord)l;
		ReadOnlyRecord rr = (ReadOnlyRecord)r;
		int length = order.getSize();
		for (int i = 0; i < length; i++)
		{
			String name = order.getString(i);
			// Field type and comparator are looked up again on every call and for every field, not
			// cached.
			qline.sep.FieldType ft = rt.getFieldInfo(name).getType();
			qline.basics.Compare comp = client.getDefCompFunc(ft);

			// Field values are read by name, so both records must carry every field in the order
			// list.
			int res = comp.compare(rl.get(name), rr.get(name));
			if (res != 0)
				return res;
		}
		return 0;
	}

}
