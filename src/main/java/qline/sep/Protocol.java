/*
 * Wire constants for the SEP pipe: command codes written as the first int of each request, status
 * and error codes read back, and the type codes that CompareBox and FieldInfo check replies
 * against.
 */
package qline.sep;

class Protocol {
	/**
	 * Equals the -1 that CompareBox and SepAutoincBox use for a missing handle.
	 */
	static final int sep_InvalidHandle = -1;
	/**
	 * Each request starts with one of these command codes, written by writeInt and followed by its
	 * arguments.
	 */
	static final int cc_Quit                          = 0x01;
	static final int cc_Flush                         = 0x02;
	static final int cc_TransactionCreate             = 0x03;
	static final int cc_TransactionOpen               = 0x04;
	static final int cc_TransactionAccept             = 0x05;
	static final int cc_TransactionRefuse             = 0x06;
	static final int cc_TableCreate                   = 0x07;
	static final int cc_TableDestroy                  = 0x08;
	static final int cc_TableGetStatus                = 0x09;
	static final int cc_TableSetStatus                = 0x0A;
	static final int cc_TableSearch                   = 0x0B;
	static final int cc_TableSearchLast               = 0x0C;
	static final int cc_TableDelete                   = 0x0D;
	static final int cc_TableAdd                      = 0x0E;
	static final int cc_TableModify                   = 0x0F;
	static final int cc_TableMoveBy                   = 0x10;
	static final int cc_TableMultiGetForward          = 0x11;
	static final int cc_TableMultiGetBackward         = 0x12;
	static final int cc_TableGet                      = 0x13;
	static final int cc_QueryTableName                = 0x14;
	static final int cc_QueryCompFuncName             = 0x15;
	static final int cc_QueryTableParam               = 0x16;
	static final int cc_QueryCompFuncParam            = 0x17;
	static final int cc_QueryAutoincName              = 0x18;
	static final int cc_AutoincGet                    = 0x19;
	static final int cc_Ping                          = 0x1a;
	static final int cc_TableCreateWithLookups        = 0x1b;
	static final int cc_TableMultiAdd                 = 0x1c;
	static final int cc_TableMultiDelete              = 0x1d;
	static final int cc_TablePrefixDelete             = 0x1e;
	static final int cc_CheckAndSetAutoinc            = 0x1f;
	static final int cc_TableFromToGet                = 0x20;
	static final int cc_TableFromToDelete             = 0x21;
	
	/**
	 * Table status values are distinct bits, so several can be combined in one int.
	 */
	static final int ts_Null                          = 0x0001;
	static final int ts_Bof                           = 0x0002;
	static final int ts_Eof                           = 0x0004;
	static final int ts_Abort                         = 0x0008;
	static final int ts_Error                         = 0x0010;
	
	/**
	 * dispose expects ce_Ok after cc_Quit and puts any other value in its error.
	 */
	static final int ce_Ok                            = 0x0000;
	static final int ce_Unknown                       = 0x0001;
	static final int ce_TransactionHasChild           = 0x0002;
	static final int ce_TransactionHasTable           = 0x0003;
	static final int ce_SyntaxError                   = 0x0004;
	
	static final int qs_OpenedTransaction             = 0x0001;
	static final int qs_OpenedTable                   = 0x0002;
	
	/**
	 * CompareBox requires the integer, double and string handles to report these kinds.
	 */
	static final int INTEGERCOMPFUNC		     = 0x0001;
	static final int STRINGCOMPFUNC		     = 0x0002;
	static final int DOUBLECOMPFUNC		     = 0x0003;
	
	/**
	 * FieldInfo.readForm maps these to IntegerField, StringField and DoubleField and rejects any
	 * other code.
	 */
	static final int INTEGERFIELDTYPE = 0x0001;
	static final int STRINGFIELDTYPE = 0x0002;
	static final int DOUBLEFIELDTYPE = 0x0003;
	

}
