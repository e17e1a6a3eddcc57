/*
 * Holds a result count that starts at zero and an error code, both set and read directly.
 */
package prisatra.df;

public class Res_Env {
	
	private int ResultCount = 0;
	private int Err;
		
	public int getErr() {
		return Err;
	}
	public void setErr(int err) {
		Err = err;
	}
	public int getResultCount() {
		return ResultCount;
	}
	public void setResultCount(int resultCount) {
		ResultCount = resultCount;
	}
}
