package model.interval.bean;

public class IntervalTimeBean {
	/** -1 until a stored row is read. */
	public long showTime = -1;
	public long intervalTime;
}
