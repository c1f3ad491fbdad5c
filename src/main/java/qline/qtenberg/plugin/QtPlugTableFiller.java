package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.qtenberg.QtBuffer;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtFillMachine;
import qline.qtenberg.QtPlugFillClient;
import qline.qtenberg.QtPlugin;

/**
 * Fill plugin for tables.<br>
 * A looped table is split into HEAD, BODY and FOOT buffers, a not looped table has only a BODY buffer.<br>
 * Every row is a LINE buffer; body lines are copied into the mirror as long as data keeps coming.
 */
public class QtPlugTableFiller extends QtPlugin implements QtPlugFillClient 
{
	public static final boolean debug = false;

	//SCHEMA OF CONTENT
	public static String BUF_FOOT_NAME = "FOOT";
	public static String BUF_HEAD_NAME = "HEAD";
	public static String BUF_BODY_NAME = "BODY";
	
	public static String TEMP_PREVIOUS_MIRROR = "previousMirror";

	/**
	 * Fill entry for one table buffer. The mirror parts a buffer needs (head, body, foot) are
	 * built first, and only once each, tracked by flags in the mirror's temp record. A fixed part
	 * is never refilled, and only a looped BODY can grow by adding more lines.
	 */
	public boolean fill( QtElement e, QtElement mirror, QtBuffer buf, Object val, Array buffersList, boolean recursive )
	{
		//---------fiksuj zalacznik jesli nie obejmuje stopki/naglowka :
		if( ! buf.getId().equalsIgnoreCase(BUF_BODY_NAME) )
			if( isFixed(mirror, buf.getId()) )
			{
				System.out.println("Jest zafiksowana jako całość! - zwraca false");
				return false;
			}
		//sprawdz czy jest fragmantem kontynuowanym i co tam trzeba dobudowac, a jesli nie jest, to sam sie musze dopisac.
		//tylko pierwszy raz je dodawaj (flaga w mirrorze)- najwyzej znajdz mirrory w parentach
		if( buf.getId().equals("HEAD") && (!hasHead(mirror) ) )
		{
			//dalej sprawdz jesli przyszlo stopke, i nie ma stopki
			if( !addHeaderAndFoot(e,mirror)) return false;
		}
		else
			if( buf.getId().equals("FOOT") && (!hasFoot(mirror) ) )
			{
				//jest tabela, to dopisz cialo.
				if( !hasHead(mirror) )
				{
					// A FOOT that arrives before any head brings the head in with it, so the head
					// always sits above the foot.
					if( !addHeaderAndFoot(e,mirror)) return false;
					if( !hasFoot(mirror) && !addFoot(e,mirror)) return false;
				}
				else if (!addFoot(e,mirror)) return false;
			}
			else if( buf.getId().equals("BODY") && (!hasBody(mirror) ) )
			{
				//dalej sprawdz jesli przyszlo stopke, i nie ma stopki
				if( !hasHead(mirror) )
				{
					if( !addHeaderBodyAndFoot(e,mirror, true)) return false;
				}
				else
				{
					// If the body does not fit, the element is paused and filled again on the next
					// continuation.
					if( !doAddBody(e,mirror,true))
					{
						//jesli to akurat mirror znaku konca, a dajmy na to tabeli, to petla jest konczona, zeby
          	//pozniej wezwac przy nastepnej kontynuacji.
						fillS.needsContinuation(e, mirror);
						return false;
					}
				}
			}
		// The table's own top buffer is filled recursively only when recursion is asked for. It
		// never adds lines itself.
		if( buf.getId().equalsIgnoreCase( e.getParamString(qline.qtenberg.QtConst.PARAM_BUFFER_ID) )) 
		{
			if(recursive) 
			{
				return engine.getFillMachine().recursiveFill(e, mirror, buffersList, val, this);
			}
			else return false;
		}

		boolean res = false;
		// Skipped only when BODY is fixed. Other parts are filled even when fixed, because fixed
		// HEAD and FOOT already returned above.
		if(! isFixed(mirror, buf.getId()) || !buf.getId().equalsIgnoreCase( "BODY" ))
		{
			res = engine.getFillMachine().recursiveFill(e, mirror, buffersList, val, this);
			// Marks the mirror as filled once, so fix() may now freeze this part.
			setAlreadyUsed(mirror);
		}
	  if (res) return true;
	  // A single LINE that did not fill gives up at once. Only a whole BODY may add more rows.
	  if (buf.getId().startsWith("LINE")) return false;
	  //jesli nie, to zobacz, czy jest looped, i jesli jest i brakuje mu linii, to dodaj i wypełnij.
		//try adding row, and refill
		boolean looped = (e.getParamInt(qline.qtenberg.QtConst.PARAM_IS_LOOPED)==1 );
		if (!looped) return false;
		if( buf.getId().equalsIgnoreCase("HEAD") )
		{
			return false;
		}
		else if( buf.getId().equalsIgnoreCase("FOOT") )
		{
			return false;
		}
		else if( buf.getId().equalsIgnoreCase("BODY") )
		{
			// A new set of body rows is added and the fill is retried. On failure the table is too
			// tall for the space left.
			if( !addBodyLine(e,mirror))
			{
				//czy taka lapa jest potrzebna? 
				if (!fillS.isBreakSection())  //if not a break (linebreak doesnt need it, as it has already been put into storage)
				//TODO: should I put it into storage in the case of hard break ? ??
					fillS.needsContinuation(e, mirror); //"pause this element" so that a request of CONTINUATION can be made, when its neccessary
				return false;
			}
		}
		else
    {
 			Basic.error("QtPlugTableFiller: Unrecognized table buffer request:"+buf.getId());
    }
		//rekursja ---------------------------------
		if( !engine.getFillMachine().recursiveFill(e, mirror, buffersList, val, this) )
		{
			if( !fillS.isBreakSection() )  //if not a break (linebreak doesnt need it, as it has already been put into storage)
				fillS.needsContinuation(e, mirror); //"pause this element" so that a request of CONTINUATION can be made, when its neccessary
			return false;
		}
		return true;
	}
	
	/**
	 * Maps a cell of the template table to the cell in the mirror. For rows from the loop start
	 * on, it points at the newest copy of that row.
	 */
	public QtElement findMirror( QtElement e, QtElement mirror, QtElement queryKid, QtBuffer buf )
	{
		// A query for the table itself returns the table's mirror.
		if( queryKid == e ) return mirror;
		if(mirror.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS).getSize() == 0) return null;
		
		ReadOnlyArray kids = e.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS);
		int yplus = 0;
		
		// mozliwe, ze nie wypelniamy footera i jedynie mamy pusta tabele, ktora czeka az fragment zadepcze nasze wiersze.
		yplus = mirror.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS).getSize() - e.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS).getSize();
		if(! hasFoot(mirror)) //jesli foot jeszcze nie zostal przerzucony do mirrora
		{
			//jesli nie zostaly przerzucone wiersze z stopki, to miejsce na returnie jest juz zajete, i trzeba dopisac tylko naglowek i puste stopki
			int pos = e.getParamInt(QtConst.PARAM_LOOP_POS)-1;
			int count = e.getParamInt(QtConst.PARAM_LOOP_COUNT);
			ReadOnlyArray originalkids = e.getParamArray(QtConst.PARAM_KIDS);
			int footLines = originalkids.getSize() - (pos+count);
			// Without a foot the mirror lacks the foot rows, so the plain size difference comes
			// out short by that many.
			yplus += footLines; 
		}
		QtElement originalRow = queryKid.getFather();
		int origy = kids.find(originalRow);
		int origx = originalRow.getParamArray(QtConst.PARAM_KIDS).find(queryKid);

		if( origy == -1 ) { Basic.error("cant find cell's father in table kids !"); }
		int y = origy;
		boolean looped = (e.getParamInt(QtConst.PARAM_IS_LOOPED )==1 );
		if( looped )
		{
			int looppos = e.getParamInt(qline.qtenberg.QtConst.PARAM_LOOP_POS);
			// Head rows above the loop keep their index. Without body rows yplus is negative, which
			// moves the foot rows up to where they sit in the mirror.
			if( y >= looppos-1 )
				if( yplus != 0 )
					y += yplus;
		}
		ReadOnlyArray mirrorkids = mirror.getParamArray(QtConst.PARAM_KIDS);
		QtElement mirrorRow = (QtElement)mirrorkids.get(y); 
		ReadOnlyArray a = mirrorRow.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS);
		if( origx >= a.getSize() )
		{
			Basic.error("Tragiczny błąd w budowaniu tabeli - w jej "+(y+1)+" wierszu jest tylko "+a.getSize()+" dzieci, a jest odwołanie do dziecka nr "+origx );
		}
		
		return (QtElement)a.get(origx);
	}	
	
	
	
	/**
	 * Puts either the first full table or one more body set into the mirror, depending on which
	 * parts already exist.
	 */
	private void addNewLine(QtElement e, QtElement mirror)
	{
		//---------fiksuj zalacznik jesli nie obejmuje stopki/naglowka :
		//sprawdz czy jest fragmantem kontynuowanym i co tam trzeba dobudowac, a jesli nie jest, to sam sie musze dopisac.
		//tylko pierwszy raz je dodawaj (flaga w mirrorze)- najwyzej znajdz mirrory w parentach
		if( !hasBody(mirror))
		{
			if( !hasHead(mirror))
			{
				addHeaderBodyAndFoot( e, mirror, true );
			}
			else
			{
				//mirror musi miec head
				addBodyLine(e,mirror);
			}
		}
		else
		{
			//jest head, i head od ostatniego dziecka
			addBodyLine(e,mirror);			
		}		
	}
	
	private ReadOnlyArray getTmpKids( QtElement e, QtElement mirror )
	{
		// The copy is made once per mirror and kept in its temp record under TEMPKIDS.
		ReadOnlyArray tmpkids = mirror.getTemp().getArray("TEMPKIDS");
		if( tmpkids == null )
		{
			//stworz taka tymczasowa tablice, bez ruszania oryginalnych referencji
			int pos = e.getParamInt(QtConst.PARAM_LOOP_POS)-1;
			int count = e.getParamInt(QtConst.PARAM_LOOP_COUNT);
			ReadOnlyArray originalkids = e.getMirrorRecordWithoutFixStatus().getArray(QtConst.PARAM_KIDS);
			tmpkids = new Array( originalkids );
			mirror.getTemp().put("TEMPKIDS", tmpkids );
		}
		return tmpkids;
	}
	
	/**
	 * Adds one more set of body lines to the mirror, before the foot lines.
	 * Returns false if the mirror can't grow to the needed height.
	 */
	private boolean addBodyLine( QtElement e, QtElement mirror )
	{
		//TODO TO POWINNO BYC PRZEPISYWANE CALE ZA KAZYM RAZEM !!? albo zeby brac kopie lini do osobnej tmp tabeli, i rownac ja eleman po elemencie 
		engine.getFillMachine().startTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		//dobierz jakie linie zmienic
		int pos = e.getParamInt(QtConst.PARAM_LOOP_POS);
		int count = e.getParamInt(QtConst.PARAM_LOOP_COUNT);
		ReadOnlyArray originalkids = e.getParamArray(QtConst.PARAM_KIDS);
		// Works on a copy, so the mirror's kids stay unchanged if a height check below returns
		// false.
		Array mirrorkids = new Array( mirror.getParamArray(QtConst.PARAM_KIDS) );
		//mozliwe, ze nie wypelniamy footera i jedynie mamy pusta tabele, ktora czeka az fragment zadepcze nasze wiersze.
		int footlines = originalkids.getSize() - (pos + count) + 1;
		// With no foot in the mirror, new rows go at the very end.
		if( !hasFoot(mirror) ) footlines = 0;
		int footstart = mirrorkids.getSize() - footlines;
		
		
		// New rows start below all rows already above the foot.
		double y = 0;
		for( int i = 0; i < footstart; i++ )
		{
			QtElement line = (QtElement)mirrorkids.get(i);
			y += line.getParamDouble(QtConst.PARAM_HEIGHT);
		}
		double ydelta=0;
		//copy more!
		for( int i = 0; i < count; i++ )
		{
				QtElement original = (QtElement)originalkids.get(pos + i - 1);
				QtElement kidmirror = fillS.makeMirror(original, mirror);
				kidmirror.setParam( QtConst.PARAM_Y, y );
				y += kidmirror.getParamDouble(QtConst.PARAM_HEIGHT);
				ydelta += kidmirror.getParamDouble(QtConst.PARAM_HEIGHT);
				mirrorkids.insert( footstart + i, kidmirror );				
		}
		// The sum of heights before the new rows, because the new kids are set into the mirror
		// only further down.
		double height = countActualMinHeight( mirror ); //TODO: uproscic bo paremetr na poziomie h jest aktualna
		double mindelta = e.getParamDouble( QtConst.PARAM_MIN_SPACE_FOR_BODY );
		// A body that grows by less than PARAM_MIN_SPACE_FOR_BODY still needs that much room left,
		// or the line is refused.
		if( ydelta < mindelta )
			if( !layoutS.setExactHeight( mirror, height + mindelta ) )
				return false;
			
		if( !layoutS.setExactHeight( mirror, height + ydelta ) )
			return false;

		if( !fillS.isBreakSection() )  //if not a break (linebreak doesnt need it, as it has already been put into storage)
			fillS.needsContinuation(e, null); //"pause this element" so that a request of CONTINUATION can be made, when its neccessary

		//shift the foot lines below the new body lines
		for( int i = 0; i < footlines; i++ )
		{
			QtElement footline = (QtElement)mirrorkids.get(footstart+count+i);
			footline.setParam( QtConst.PARAM_Y, footline.getParamDouble(QtConst.PARAM_Y) + ydelta );
		}
		mirror.setParam( QtConst.PARAM_KIDS, mirrorkids );
		engine.getFillMachine().stopTimer(QtFillMachine.TIME_BUILDING_MIRRORS);

		// Unfixes BODY so the new rows can be filled.
		setFixed( mirror, false, BUF_BODY_NAME );
		return true;
	}

	private double countActualMinHeight( QtElement table )
	{
		double res = 0.0;
		ReadOnlyArray kids = table.getParamArray(QtConst.PARAM_KIDS);
		for( int i = 0; i < kids.getSize(); i++ )
		{
			res += ((QtElement)kids.get(i)).getParamDouble(QtConst.PARAM_HEIGHT);
		}
		return res;
	}

	/**
	 * Return false if there is problem with adding header
	 */
	private boolean addHeaderAndFoot(QtElement e,QtElement mirror)
	{
		engine.getFillMachine().startTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		boolean addingFoot = (e.getParamInt( QtConst.PARAM_PRINT_FOOT_WHEN_NO_DATA ) == 1);
		//mirror staje sie elementem, wiec mirror jego ojca jest jego kontynuacja.
		QtElement continuation = fillS.getContinuedMirror(e); //do kontynuacji brany jest mirror jego ojca
		Array kids = new Array(mirror.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS));
		double height = mirror.getParamDouble( QtConst.PARAM_HEIGHT );
		//skopiuj zawartosc
		height += addHead( kids, e, mirror, continuation );

		//skopiuj zawartosc footera
		if( addingFoot )
			height += addFoot(kids, e, mirror, continuation );

		//TODO cache calculations
		if( !layoutS.setExactHeight( mirror, height ))
			return false;
		
		mirror.setParam(QtConst.PARAM_KIDS, kids);
		//now refill remaining elements ( load the LINES buffers, and fill them with data)
		layoutS.forceLayout(mirror);
		if( !fillS.isBreakSection() )  //if not a break (linebreak doesnt need it, as it has already been put into storage)
			fillS.needsContinuation(e, null); //"pause this element" so that a request of CONTINUATION can be made, when its neccessary

		setHeadOK(mirror);
		if( addingFoot )
			setFootOK(mirror);
		engine.getFillMachine().stopTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		return true;
	}

	//--------------------------------------KOPIUJE OSOBNO STOPKE I NIC POZATYM ---------------------
	private boolean addFoot(QtElement e,QtElement mirror)
	{
		engine.getFillMachine().startTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		//mirror staje sie elementem, wiec mirror jego ojca jest jego kontynuacja.
		QtElement continuation = fillS.getContinuedMirror(e); //do kontynuacji brany jest mirror jego ojca
		Array kids = new Array(mirror.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS));
		double height = mirror.getParamDouble( QtConst.PARAM_HEIGHT );
		//skopiuj zawartosc footera
		height += addFoot(kids, e, mirror , continuation );
		if( !layoutS.setExactHeight( mirror, height ))
			return false;
		mirror.setParam(QtConst.PARAM_KIDS, kids);
		//now refill remaining elements ( load the LINES buffers, and fill them with data)
		layoutS.forceLayout(mirror);
		if( !fillS.isBreakSection() )  //if not a break (linebreak doesnt need it, as it has already been put into storage)
			fillS.needsContinuation(e, null); //"pause this element" so that a request of CONTINUATION can be made, when its neccessary

		setFootOK(mirror);
		engine.getFillMachine().stopTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		return true;
	}
	
	/**
	 * Adds head, body and (optionally) foot lines to the mirror.
	 * Flags are HEAD+BODY+FOOT 
	 */
	private boolean addHeaderBodyAndFoot( QtElement e, QtElement mirror, boolean checkValidity )
	{
		if( e.getParamInt( QtConst.PARAM_IS_LOOPED ) == 0 )
		{
			//nie loopowana tabela, calosc leci
			boolean res = doAddBody( e, mirror, checkValidity );
			if( res )
			{
				setBodyOK(mirror);
				setHeadOK(mirror);
				setFootOK(mirror);
			}

			return res;
		}
		
		boolean addingFoot = (e.getParamInt( QtConst.PARAM_PRINT_FOOT_WHEN_NO_DATA ) == 1);
		engine.getFillMachine().startTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		//mirror staje sie elementem, wiec mirror jego ojca jest jego kontynuacja.
		QtElement continuation = fillS.getContinuedMirror(e); //do kontynuacji brany jest mirror jego ojca
		Array kids = new Array(mirror.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS));
		double height = mirror.getParamDouble( QtConst.PARAM_HEIGHT );
		//skopiuj zawartosc
		height += addHead( kids, e, mirror, continuation );
		//skopiuj zawartosc
		height += addBody( kids, e, mirror, continuation );
		
		if( addingFoot )
			//skopiuj zawartosc footera
			height += addFoot( kids, e, mirror , continuation );

		// TODO cache calculations
		if( checkValidity )
		{
			if( !layoutS.setExactHeight( mirror, height ))
				return false;
		}
		else
			mirror.setParam(QtConst.PARAM_HEIGHT, height);
		
		mirror.setParam(QtConst.PARAM_KIDS, kids);

		//now refill remaining elements ( load the LINES buffers, and fill them with data)
		layoutS.forceLayout( mirror );
		if( !fillS.isBreakSection() && checkValidity )  //if not a break (linebreak doesnt need it, as it has already been put into storage)
			fillS.needsContinuation(e, null); //"pause this element" so that a request of CONTINUATION can be made, when its neccessary

		setHeadOK(mirror);
		if( addingFoot )
			setFootOK(mirror);
		setBodyOK(mirror);
		engine.getFillMachine().stopTimer(QtFillMachine.TIME_BUILDING_MIRRORS);

		return true;
	}
	
	//--------------------------------------KOPIUJE OSOBNO CIALO I NIC POZATYM ---------------------
	private boolean doAddBody( QtElement e, QtElement mirror, boolean checkValidity )
	{
		engine.getFillMachine().startTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		//mirror staje sie elementem, wiec mirror jego ojca jest jego kontynuacja.
		QtElement continuation = fillS.getContinuedMirror(e); //do kontynuacji brany jest mirror jego ojca
		Array kids = new Array(mirror.getParamArray(qline.qtenberg.QtConst.PARAM_KIDS));
		double height = mirror.getParamDouble( QtConst.PARAM_HEIGHT );
		//skopiuj zawartosc
		height += addBody( kids, e, mirror, continuation );
		
		// TODO cache calculations
		if( checkValidity)
		{
			if( !layoutS.setExactHeight( mirror, height ))
				return false;
		}
		else
			mirror.setParam( QtConst.PARAM_HEIGHT, height ); //jesli double nie jest ustawione, to go wymuszamy
		
		mirror.setParam(QtConst.PARAM_KIDS, kids);

		//now refill remaining elements ( load the LINES buffers, and fill them with data)
		layoutS.forceLayout( mirror );
		if( !fillS.isBreakSection() )  //if not a break (linebreak doesnt need it, as it has already been put into storage)
			fillS.needsContinuation(e, null); //"pause this element" so that a request of CONTINUATION can be made, when its neccessary

		setBodyOK(mirror);
		engine.getFillMachine().stopTimer(QtFillMachine.TIME_BUILDING_MIRRORS);
		return true;
	}
	
	private Record getBlank( QtElement e )
	{
		Record r = e.shallowToRecordNoKids(true);
		r.put( qline.qtenberg.QtConst.PARAM_HEIGHT, 0d );
		return r;
	}

	/**
	 * With PARAM_TABLE_COPY_HEAD 1 and a continued mirror, the head rows come from the continued
	 * table. The head is every row before the loop start, so pos works as the count.
	 */
	private double addHead( Array k, QtElement e, QtElement mirror , QtElement continued )
	{
		int copyHead = e.getParamInt( QtConst.PARAM_TABLE_COPY_HEAD );
		QtElement real = e;
		if( copyHead == 1 && continued != null  )
			e = continued;
		int pos = e.getParamInt( QtConst.PARAM_LOOP_POS ) - 1;
		int count = e.getParamInt( QtConst.PARAM_LOOP_COUNT );
		return copyLines( k, e, mirror, 0, pos, -1, continued);
	}
	
	private double addBody( Array k, QtElement e, QtElement mirror , QtElement continuation)
	{
		int pos = e.getParamInt( QtConst.PARAM_LOOP_POS )-1;
		int count = e.getParamInt( QtConst.PARAM_LOOP_COUNT );
		if( e.getParamInt( QtConst.PARAM_IS_LOOPED ) == 0 )
		{
			//nie loopuje, laduj wszystko
			pos = 0;
			count = e.getParamArray(QtConst.PARAM_KIDS).getSize();
		}
		int inspos = -1;
		// Body rows are inserted before any foot rows already in the mirror.
		if( hasFoot(mirror) )
		{
			ReadOnlyArray originalkids = e.getParamArray(QtConst.PARAM_KIDS);
			ReadOnlyArray mirrorkids = mirror.getParamArray(QtConst.PARAM_KIDS);
			int footlines = originalkids.getSize() - (pos + count);
			inspos = mirrorkids.getSize() - footlines;
		}
		// An empty loop adds nothing.
		if( count == 0 ) return 0.0;
		return copyLines( k, e, mirror, pos, count, inspos, continuation);
	}	
	
	/**
	 * Copies the foot lines to the end of the mirror's kids.
	 */
	private double addFoot( Array k, QtElement e, QtElement mirror, QtElement continued )
	{
		int copyFoot = e.getParamInt( QtConst.PARAM_TABLE_COPY_FOOT );
		QtElement real = e;
		// The foot start is taken from this element even when the rows are read from the continued
		// table.
		int pos = e.getParamInt( QtConst.PARAM_LOOP_POS ) - 1;
		int count = e.getParamInt( QtConst.PARAM_LOOP_COUNT );
		int msize = k.getSize();
		if( copyFoot == 1 && continued != null  )
		{
			//wez stopke ze starej tabeli
			e = continued;
		}
		//wstaw na koniec mirrora
		return copyLines( k, e, mirror, pos+count, e.getParamArray(QtConst.PARAM_KIDS).getSize() - (pos+count), -1, continued );
	}

	/**
	 * Copies count rows from start. With insertPos -1 the rows are appended, otherwise they are
	 * inserted in order from insertPos. Returns the summed height, and each Y is measured from the
	 * top of this batch.
	 */
	private double copyLines( Array res, QtElement from, QtElement to, int start, int count, int insertPos, QtElement continued )
	{
		if( count <= 0 ) return 0.0;
		
		ReadOnlyArray kidsfrom = from.getParamArray(QtConst.PARAM_KIDS);
		double summa = 0.0;
		for( int i = start; i < start+count; i++ )
		{
			QtElement kidfrom = (QtElement)kidsfrom.get(i);
			QtElement mir = null;
			// A row marked not-on-first-page (first page) or only-on-first-page (continuation) is
			// replaced by an empty TableLine of height 1.0.
			if( continued == null )
			{
				if( kidfrom.getParamInt(QtConst.PARAM_NOT_ON_FIRST_PAGE) == 1 )
				{
					mir = new QtElement( to, new Record("name=\"TableLine\"; width=0.0; height=1.0;"), engine );
				}
				else
					mir = fillS.makeMirror(kidfrom, to);
			}
			else
			{
				if( kidfrom.getParamInt(QtConst.PARAM_ONLY_ON_FIRST_PAGE) == 1 ) //nie drukuj
				{
					mir = new QtElement( to, new Record("name=\"TableLine\"; width=0.0; height=1.0;"), engine );
				}
				else
					mir = fillS.makeMirror(kidfrom, to);				
			}
			
			if( continued != null && kidfrom.getParamInt(QtConst.PARAM_NOT_ON_FIRST_PAGE) == 1 )
				System.out.println("DOBRA REAKCJA NA NASTEPNYCH STRONACH");
				
			mir.setParam(qline.qtenberg.QtConst.PARAM_Y,summa);
			summa += mir.getParamDouble(qline.qtenberg.QtConst.PARAM_HEIGHT);
			if( insertPos == -1 )
				res.add(mir);
			else
				res.insert( insertPos + i-start,mir);
		}
		return summa;
	}

	//-------------------------------HASHE OBSLUGI  --------------------------------
	private String getFixedParamName( String bufferId )
	{
		if( bufferId.equalsIgnoreCase( BUF_BODY_NAME )) return QtConst.PARAM_FIXED_BODY;
		if( bufferId.equalsIgnoreCase( BUF_FOOT_NAME )) return QtConst.PARAM_FIXED_FOOT;
		if( bufferId.equalsIgnoreCase( BUF_HEAD_NAME )) return QtConst.PARAM_FIXED_HEAD;
		// Any other buffer id, for example LINE1, uses the general PARAM_FIXED flag. Matching
		// ignores case.
		return QtConst.PARAM_FIXED;
	}

	private boolean isFixed( QtElement e, String bufferId )
	{
		if( e.getParamInt( getFixedParamName(bufferId)) == 1 ) return true;
		return false;
	}	

	private void setFixed( QtElement e, boolean b, String bufferId )
	{
		int val = 0;
		if( b ) val = 1;
		e.setParam( getFixedParamName(bufferId), val );
	}	

	/**
	 * Fixes a part only for a buffer of this element and only once the mirror has been filled at
	 * least once.
	 */
	public void fix(QtElement e, QtElement mirror, QtBuffer buf)
	{
		//fixuj tylko to czesc, ktora juz raz PRZESZŁA !!
		if( buf.getElement() == e && alreadyUsed(mirror) )
			setFixed(mirror, true, buf.getId() );
	}

	//-------------------------------BUDOWANIE ------------------------------------------

	public String getNodeBufferId(QtElement e)
	{
		return e.getParamString( QtConst.PARAM_BUFFER_ID );
	}

	public Array getAdditionalChildrenIds(QtElement e)
	{
		return new Array();
	}

	//---------------------------------CREATION-------------------------------------
	public QtBuffer buildSectionBuffer( QtElement e, String name, int startline, int stopline )
	{
		Array a = new Array();
		ReadOnlyArray lines = e.getParamArray( QtConst.PARAM_KIDS );
		if( stopline == -1 ) stopline = lines.getSize();
		for( int i = startline; i < stopline; i++ )
		{
			QtElement row = (QtElement)lines.get(i);
			String n = "LINE";
			n += (i-startline+1);
			QtBuffer b = buildLineBuffer(e,row,n);
			if( b != null )
				a.add(b);
		}
		return new QtBuffer( name, a, e, engine.getFillMachine(), engine );
	}
	
	public QtBuffer buildLineBuffer( QtElement e, QtElement row, String name )
	{
		Array a = new Array();
		ReadOnlyArray cols = row.getParamArray( QtConst.PARAM_KIDS );
		for( int j = 0; j < cols.getSize(); j++ )
		{
			QtElement cell = (QtElement)cols.get(j);
			QtBuffer b = engine.getBuffersManager().buildBuffer(cell);
			if( b != null )
				a.add(b);
		}
		return new QtBuffer( name, a, e, engine.getFillMachine(), engine );
	}
	
	public QtBuffer buildBuffer(QtElement e)
	{
		Array kids = new Array();
		String id = e.getParamString( QtConst.PARAM_BUFFER_ID );
		boolean looped = (e.getParamInt( QtConst.PARAM_IS_LOOPED )==1 ) ;
		if( looped )
		{
			int start = e.getParamInt(qline.qtenberg.QtConst.PARAM_LOOP_POS)-1;
			int stop = start+e.getParamInt(qline.qtenberg.QtConst.PARAM_LOOP_COUNT);
			QtBuffer b = buildSectionBuffer( e, BUF_HEAD_NAME, 0, start );
			if( b != null )
				kids.add(b);
			kids.add( buildSectionBuffer( e, BUF_BODY_NAME, start, stop ));
			b = buildSectionBuffer( e, BUF_FOOT_NAME, stop, -1 );
			if( b != null )
				kids.add(b);
		}
		else
		{
			kids.add( buildSectionBuffer( e, BUF_BODY_NAME, 0, -1 ));			
		}
		
		return new QtBuffer( id, kids, e, engine.getFillMachine(), engine );
		
	}
	
	/**
	 * The mirror starts at height 0 and with no rows. With PARAM_PRINT_WHEN_NO_DATA 1, every part
	 * is added at once without a height check.
	 */
	public QtElement buildMirror( QtElement e, QtElement father )
	{
		Record r = e.shallowToRecordNoKids(true);
		QtElement res = new QtElement(father,r, engine );
		res.setParam( QtConst.PARAM_HEIGHT, 0 );
		if( e.getParamInt( QtConst.PARAM_PRINT_WHEN_NO_DATA ) == 1 )
		{
			addHeaderBodyAndFoot( e, res, false );
		}
		return res;
	}

	private boolean hasBody( QtElement mirror )
	{
		if( mirror.getTemp().getInt("HASBODY",0) == 1 ) return true;
		return false;
	}

	private boolean hasHead( QtElement mirror )
	{
		if( mirror.getTemp().getInt("HASHEAD",0) == 1 ) return true;
		return false;
	}

	private boolean hasFoot( QtElement mirror )
	{
		if( mirror.getTemp().getInt("HASFOOT",0) == 1 ) return true;
		return false;
	}
	
	
	private void setBodyOK( QtElement mirror )
	{
		mirror.getTemp().put("HASBODY",1);
	}
	
	private boolean alreadyUsed( qline.qtenberg.QtElement mirror )
	{
		if( mirror.getTemp().getInt("FILLUSED",0) == 1 ) return true;
		return false;
	}

	private void setAlreadyUsed(QtElement mirror )
	{
		mirror.getTemp().put("FILLUSED",1);
	}	
	
	private void setHeadOK( QtElement mirror )
	{
		mirror.getTemp().put("HASHEAD",1);		
	}
		
	private void setFootOK( QtElement mirror )
	{
		mirror.getTemp().put("HASFOOT",1);		
	}

	/**
	 * True when there are no body rows above the foot, or when the last body row has height 0.
	 */
	private boolean lastLineEmpty( QtElement e, QtElement mirror )
	{
		int pos = e.getParamInt(QtConst.PARAM_LOOP_POS)-1;
		int count = e.getParamInt(QtConst.PARAM_LOOP_COUNT);
		ReadOnlyArray originalkids = e.getParamArray(QtConst.PARAM_KIDS);
		Array mirrorkids = new Array( mirror.getParamArray(QtConst.PARAM_KIDS) );
		int footlines = originalkids.getSize() - (pos + count);
		int footstart = mirrorkids.getSize() - footlines;
		if( footstart == 0 ) return true;
		QtElement lastline = (QtElement)mirrorkids.get( footstart-1 );
		if( lastline.getParamDouble(QtConst.PARAM_HEIGHT) == 0.0 ) return true;
		return false;
	}



}
