package pl.evsavia.data;

import java.util.Date;

/**
 * Hold last trading date and flag whether trading is still on or stopped. 
 *
 */
public class GpwSessionStatus {
	/** Date of last session */
	public Date date;
	/** 'Session on' flag */
	public boolean gpwSession;
}
