/*
 * Holds one shared CounterData through a static instance made at class load, though the public
 * constructor still allows other instances.
 */
package application.model;

public class Context {

	private static final Context instance = new Context();

	public static Context getInstance() {
		return instance;
	}

	private CounterData counterData;

	public Context() {
		counterData = new CounterData();
	}

	public CounterData getCounterData() {
		return counterData;
	}

	/**
	 * Replaces the whole object, so references fetched earlier keep pointing at the previous
	 * CounterData.
	 */
	public void setCounterData(CounterData counterData) {
		this.counterData = counterData;
	}
}
