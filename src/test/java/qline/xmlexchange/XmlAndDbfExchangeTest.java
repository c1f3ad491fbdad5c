/*
 * Checks two exchange paths. In the first, an invoice is parsed from an XML string with dom4j's
 * SAXReader into Invoice, serialized again, and the result is compared. In the second, DBF files
 * are written with DBFExport, then either inspected byte by byte or read back with
 * DBFImportKreator. The dbf helper creates each file and writes its header and field structure
 * before the tests write their two records and dispose the exporter. The files go under ../target.
 */
package qline.xmlexchange;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.dom4j.io.SAXReader;
import org.junit.Test;

import qline.basics.Array;
import qline.basics.Record;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.io.FileInputStream;
import qline.misc.dbf.DBFExport;
import qline.misc.dbf.DBFImportKreator;
import qline.xmlexchange.objects.Invoice;
import qline.xmlexchange.objects.InvoiceSpec;

/**
 * An invoice read from XML into the exchange objects as the application's XML import reads it, and
 * written back the same; a DBF file as the templates' DBF object writes it.
 */
public class XmlAndDbfExchangeTest {

	@Test
	public void anInvoiceIsReadFromXmlAndWrittenBackTheSame() throws Exception {
		// Amounts use a decimal comma, and only the first spec line carries a nested employee.
		String xml = "<invoice creationDate=\"2024.03.15\" docNumber=\"FV/7\" docType=\"FV\">"
				+ "<receiver code=\"K1\" nip=\"1234563218\" name=\"Odbiorca\" zipCode=\"81-001\" postOffice=\"Gdynia\"/>"
				+ "<supplier code=\"S1\" name=\"Dostawca\"/>"
				+ "<spec netto=\"100,00\" vat=\"23,00\" vatRate=\"23\"><employee code=\"E1\"/></spec>"
				+ "<spec netto=\"50,00\" vat=\"11,50\" vatRate=\"23\"/></invoice>";
		Invoice invoice = new Invoice();
		invoice.initializeFromXML(new SAXReader().read(new StringReader(xml)).getRootElement());

		assertEquals("FV/7", invoice.getDocNumber());
		assertEquals("1234563218", invoice.getReceiver().getCustData().getNip());
		assertEquals("Gdynia", invoice.getReceiver().getCustData().getPostOffice());
		assertEquals("Dostawca", invoice.getSupplier().getCustData().getName());
		// The gross sum is the net plus VAT of both lines: 100.00 + 23.00 + 50.00 + 11.50 =
		// 184.50. The argument picks the decimal separator for the printed form.
		assertEquals("184.50", invoice.getBruttoSum().toString('.'));
		InvoiceSpec first = invoice.getSpecification().get(0);
		assertEquals("E1", first.getEmployee().toXML().attributeValue("code"));

		Invoice again = new Invoice();
		again.initializeFromXML(invoice.toXML());
		// The second invoice is built from the first one's XML, so any attribute that toXML drops
		// or initializeFromXML misreads makes the two serialized forms differ.
		assertEquals(invoice.toXML().asXML(), again.toXML().asXML());
	}

	private static Record field(String name, String qtype, String type, int len, int dec) {
		Record r = new Record();
		r.put(DBFExport.Q_NAME, name);
		r.put(DBFExport.Q_TYPE, qtype);
		r.put(DBFExport.DB_TYPE, type);
		r.put(DBFExport.DB_LEN, len);
		r.put(DBFExport.DB_DEC, dec);
		return r;
	}

	/** A DBF file of these fields, its header (for two records) and structure written. */
	private static DBFExport dbf(String file, Record... fields) {
		DBFExport dbf = new DBFExport(null, CharToByteConverter.LATIN2);
		dbf.createDBF(file);
		Array structure = new Array();
		for (Record f : fields)
			structure.add(f.makeFinal());
		dbf.setStructure(structure);
		// The header takes the record count up front, so each test writes exactly two records
		// after this. The structure follows the header.
		dbf.writeHeader(2);
		dbf.writeStructure();
		return dbf;
	}

	@Test
	public void aDbfFileHasItsHeaderFieldsAndFixedWidthRecords() throws Exception {
		String file = "../target/exchange.dbf";
		DBFExport dbf = dbf(file, field("CODE", "string", "C", 6, 0), field("AMOUNT", "double", "N", 8, 2));
		Record r = new Record();
		r.put("CODE", "A1");
		r.put("AMOUNT", 12.5);
		dbf.writeDBFRec(r.makeFinal());
		r.put("CODE", "\u0141\u00f3d\u017a-long");
		r.put("AMOUNT", null);
		dbf.writeDBFRec(r.makeFinal());
		dbf.dispose();

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).order(ByteOrder.LITTLE_ENDIAN);
		// The header stores the record count as a little-endian int at offset 4 and the record
		// length as a short at offset 10. Here that length is 15: one flag byte plus the field
		// widths 6 and 8. Field descriptors start at offset 32, 32 bytes each, so the second
		// field's type byte is at 64 + 11.
		assertEquals(2, b.getInt(4));
		assertEquals(1 + 6 + 8, b.getShort(10));
		assertEquals("CODE", new String(b.array(), 32, 4, "ISO-8859-2"));
		assertEquals('N', b.get(64 + 11));
		int data = b.getShort(8);
		// Records start at the header length stored at offset 8. Each record is 15 bytes. The
		// first holds a blank flag, "A1" padded to 6, and 12.5 right-aligned in 8 with two
		// decimals. The second holds the code cut to 6 characters and blanks for the null amount.
		assertEquals(" A1       12.50 \u0141\u00f3d\u017a-l        ", new String(b.array(), data, 30, "IBM852"));
	}

	@Test
	public void aDbfRecordKeepsTheDeletedFlagThatTheImporterStored() throws Exception {
		String file = "../target/flags.dbf";
		DBFExport dbf = dbf(file, field("CODE", "string", "C", 2, 0));
		// the flag bytes as DBFImportKreator.readDBFRec stores them: a live record, then a deleted one
		Record r = new Record();
		// These flag values are written as the record's first byte: a blank for a live record, "*"
		// for a deleted one, as the expected " A1*A1" shows.
		r.put(dbf.FLD_REC_DELETED, dbf.DBF_REC_NOTDELETED);
		r.put("CODE", "A1");
		dbf.writeDBFRec(r.makeFinal());
		r.put(dbf.FLD_REC_DELETED, dbf.DBF_REC_DELETED);
		dbf.writeDBFRec(r.makeFinal());
		dbf.dispose();

		byte[] b = Files.readAllBytes(Paths.get(file));
		int data = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort(8);
		assertEquals(" A1*A1", new String(b, data, 6, "ISO-8859-2"));
	}

	@Test
	public void aDbfFileWithANamelessFieldIsReadBackRecordByRecord() throws Exception {
		String file = "../target/nameless.dbf";
		// The middle field has an empty name and gets no value, so it is written as three blanks.
		// The reader must still skip its width to reach AMOUNT.
		DBFExport dbf = dbf(file, field("CODE", "string", "C", 2, 0), field("", "string", "C", 3, 0),
				field("AMOUNT", "double", "N", 5, 2));
		Record r = new Record();
		r.put("CODE", "A1");
		r.put("AMOUNT", 1.5);
		// The record object is reused, so the second record keeps AMOUNT 1.5 and only its CODE
		// changes.
		dbf.writeDBFRec(r.makeFinal());
		r.put("CODE", "B2");
		dbf.writeDBFRec(r.makeFinal());
		dbf.dispose();

		DBFImportKreator imp = new DBFImportKreator(null, ByteToCharConverter.ASCII);
		FileInputStream in = imp.openDBF(file);
		// The header and then the structure must be read before any record. Each readDBFRec call
		// then returns the next record in file order.
		imp.readHeader(in);
		imp.readStructure(in);
		// The first record's amount, 1.5, reads back correctly across the nameless 3-byte field
		// before it.
		assertEquals(1.5, imp.readDBFRec(in).getDouble("AMOUNT"), 0);
		assertEquals("B2", imp.readDBFRec(in).getString("CODE"));
		in.dispose();
	}
}
