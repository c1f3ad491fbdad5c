/*
 * Unchecked exception pairing an underlying throwable with a QVL trace string. super() gives it no
 * message and no cause.
 */
package qline.qvl;

public class QVMRunTimeException extends RuntimeException {
	
	public QVMRunTimeException(Throwable e, String qvlTrace) {
		super();
		this.e=e;
		this.qvlTrace=qvlTrace;
	}

		public Throwable getRealException() {
			return e;
		}
		public String getQVlTrace() {
			return qvlTrace;
		}
		private Throwable e;
		private String qvlTrace;

}
