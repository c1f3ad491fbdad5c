/*
 * Offers two maintenance actions on the trace tables, exporting to a text file and deleting, both
 * driven by the date range that readParamTraces gets from the PAR_TRACES dialog. Both use DATA_OD
 * and DATA_DO as an inclusive range on each record's DATA column and scan the whole table with a
 * progress bar. Both do nothing when the parameter record is null, as after a cancelled dialog.
 * All table access goes through the transaction given to the constructor.
 */
package qline.traces;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.config.Config;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.Writer;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class TracesManager {
	private ModalParent mp;
	private Transaction tr;

	/**
	 * Action labels indexed by the QACTION value that Tracer writes: 0 DEL, 1 MOD, 2 INS, 3
	 * DUPLIKAT. Index 4, used when QACTION is missing, gives an empty label.
	 */
	private static final FinalArray aAkcja = 
			Array.createArray("DEL     ","MOD     ","INS     ","DUPLIKAT","").makeFinal();
	
	public TracesManager(ModalParent mp, Transaction tr) {
		this.mp = mp;
		this.tr = tr;
	}
	
	/**
	 * Shows the PAR_TRACES edit dialog and returns its values, or null when the dialog yields no
	 * record.
	 */
	public FinalRecord readParamTraces(){
		ReadOnlyRecord frP = RecordEditWindow.runRecordEditWithParams(null, mp, "PAR_TRACES", true);
		if (frP == null) {			
			return null;
		}
		return frP.makeFinal();
	}
	public void eksportTraces(FinalRecord frP) {
		FinalRecord frX = (FinalRecord) Config.read(Tracer.TRACES_FILENAME_CONFIG);
		if (frP != null) {
			long dOd = frP.getLong("DATA_OD", 0);
			long dDo = frP.getLong("DATA_DO", 0);
			
			Date dPomOd = new Date(dOd);
			Date dPomDo = new Date(dDo);
			// The period label is the first seven characters of the start date's text. When the
			// end date's first seven differ, "-" and those characters are appended, and dots are
			// removed. The label goes into the file name and the progress text.
			String cOkres = dPomOd.toString().substring(0, 7);
			if (!cOkres.equals(dPomDo.toString().substring(0, 7))) {
				cOkres += "-" + dPomDo.toString().substring(0, 7);
			}
			cOkres = StringUtil.replace(cOkres, ".", "");

			CharToByteConverter ctbc = new CharToByteConverter(ByteToCharConverter.DEFAULT);
			String cMsgTimeStamp = ReportsUtils.dajCreationStamp('-', null, null);
			
			// The output directory is TRACES_PATH from traces.cfg, "Traces/" by default, and is
			// created when missing. The file name adds the period and a creation stamp.
			File fD = new File(frX.getString("TRACES_PATH", "Traces/"));
			if(!fD.exists()){
				fD.mkdir();
			}
			
			String cPlik = frX.getString("TRACES_PATH", "Traces/") + "Traces-"+
						cOkres+"-ct-"+cMsgTimeStamp;
			Writer wri = Config.openWriter(cPlik, ctbc);

			// EKSPORT DANYCH
			Table tT = tr.openTable("TRACES",Array.createArray("ID"));
			SimpleProgressBar spb = new SimpleProgressBar(mp, "Archiwizacja "
					+ "śladów za okres " + cOkres, tT.getRecordCount(), false);
			spb.run();
			tT.setFirst();
			while (tT.isCurrent()) {
				FinalRecord fr = tT.get();
				boolean lArc = true;
				// Records whose DATA lies outside the inclusive range are skipped but still
				// advance the progress bar.
				if (fr.getLong("DATA", 0) < dOd) { lArc = false; }
				if (fr.getLong("DATA", 0) > dDo) { lArc = false; }

				if (lArc) {
	
					// Padding with spaces and then cutting keeps the person at 20 characters and
					// the table and key at 40, so the columns line up.
					String cPerson = fr.getString("QPERSON", "") + StringUtil.replicate(20, ' ');
					String cKlucz = fr.getString("QKEY", "") + StringUtil.replicate(40, ' ');
					String cTabela = fr.getString("TABLE_ID", "") + StringUtil.replicate(40, ' ');
					
					String cLine = "DATA: " + (new Date(fr.getLong("DATA", 0L))).toString()+
							  " GODZINA: " + (new Time(fr.getLong("QTIME", 0L))).toString("hh:mm:ss.iii")+
							  " AKCJA: " + aAkcja.getString(fr.getInt("QACTION", 4),"")+
							  " OSOBA: " +cPerson.substring(0,20)+
							  " TABELA: " +cTabela.substring(0,40)+
							  " KLUCZ: " + cKlucz.substring(0,40)+
							  " INFO: " + fr.getString("DESC");
					
					wri.writeln(cLine);
					
					
					// EKSPORT SPECYFIKACJI
					Table tS = tr.openTable("TRACES_SPEC",Array.createArray("LINKID","QFIELD_ID","ID"));
					Record rN = new Record();
					rN.put("LINKID", fr.getLong("ID",0L));
					NarrowTable ntS = new NarrowTable(tS, rN.makeFinal(), 1);
					
					
					ntS.setFirst();
					while(ntS.isCurrent()){
						FinalRecord frS = ntS.get();
						String cPoleID = frS.getString("QFIELD_ID", "") + StringUtil.replicate(40, ' ');
						String cPoleName = frS.getString("QFIELD_NAME", "") + StringUtil.replicate(40, ' ');
						   cLine = "---POLE_ID: " + cPoleID.substring(0,40)+
								  " POLE_NAME: " + cPoleName.substring(0,40)+
								  " WART_PRZED: |" + frS.getString("BEFVALUE","")+"|"+
								  " WART_PO: |" + frS.getString("AFTVALUE","")+"|";						
									wri.writeln(cLine);
							ntS.next();
					}
					ntS.dispose();
					
					// Output is flushed after each exported trace.
					wri.flush();
				}
				tT.next();
				spb.inc();
			}
			spb.stop();
			wri.close();
			tT.dispose();
			
			Application.app.messageBox(mp,"Archiwizacja śladów rewizyjnych.", 
							"Plik został zapisany :\n"+cPlik, MessageWindow.STYLE_OK);
		}
	}
	
	/**
	 * Removes TRACES records in the range, then TRACES_SPEC records in the same range. Matching
	 * records are collected during each scan and deleted in one block afterwards.
	 */
	public void deleteTraces(FinalRecord frP){
		if (frP != null) {
			long dOd = frP.getLong("DATA_OD", 0);
			long dDo = frP.getLong("DATA_DO", 0);
			
			Date dPomOd = new Date(dOd);
			Date dPomDo = new Date(dDo);
			String cOkres = dPomOd.toString().substring(0, 7);
			if (!cOkres.equals(dPomDo.toString().substring(0, 7))) {
				cOkres += "-" + dPomDo.toString().substring(0, 7);
			}
			cOkres = StringUtil.replace(cOkres, ".", "");
		
			Table tT = tr.openTable("TRACES",Array.createArray("ID"));
			SimpleProgressBar spb = new SimpleProgressBar(mp, 
					 "Kasowanie śladów rewizyjnych...", tT.getRecordCount(), false);
			spb.run();
			tT.setFirst();
			Array aDel = new Array();
			while(tT.isCurrent()){
				FinalRecord fr = tT.get();
				boolean lArc = true;
				if (fr.getLong("DATA", 0) < dOd) { lArc = false; }
				if (fr.getLong("DATA", 0) > dDo) { lArc = false; }
	
				if(lArc){
					aDel.add(fr);
				}
				tT.next();
				spb.inc();
			}
			spb.stop();
			tT.deleteBlock(aDel);
			tT.dispose();
			aDel = new Array();
			
			// Detail rows are chosen by their own DATA column, not by LINKID.
			Table tS = tr.openTable("TRACES_SPEC",Array.createArray("ID"));
			spb = new SimpleProgressBar(mp, 
					"Kasowanie specyfikacji śladów rewizyjnych...", tS.getRecordCount(), false);
			spb.run();
			tS.setFirst();
			while(tS.isCurrent()){
				FinalRecord frS = tS.get();
				boolean lArc = true;
				if (frS.getLong("DATA", 0) < dOd) { lArc = false; }
				if (frS.getLong("DATA", 0) > dDo) { lArc = false; }
		
				if(lArc){
					aDel.add(frS);
				}
			tS.next();
			spb.inc();
		}
		spb.stop();
		tS.deleteBlock(aDel);
		tS.dispose();
		
		// Reports the period whose data was removed.
		Application.app.messageBox(mp,"Archiwizacja śladów rewizyjnych.", 
				"Dane za okres "+cOkres+" zostały usunięte !", MessageWindow.STYLE_OK);
		}
	}	
}
