package application.model;

import java.io.Serializable;

import javafx.application.HostServices;

/**
 * Everything a counting session needs to be saved to a file and restored: key bindings, percents,
 * menu and button settings, and per-cell counts. Only the HostServices field is left out of the
 * saved form.
 */
public class CounterData implements Serializable {

	/**
	 * Saved files carry this value, so changing it makes older files fail to load with
	 * InvalidClassException. Added fields still let old files load, with the new fields left at
	 * their defaults.
	 */
	private static final long serialVersionUID = -5396201304809612338L;

	/**
	 * Each key is held as a single char and passed in and out as a one-character String through
	 * its getter and setter.
	 */
	private char other_key;
	private char promono_key;
	private char prolymph_key;
	private char megakary_key;
	private char reactiveLymph_key;
	private char plasmaCell_key;
	private char baso_key;
	private char eos_key;
	private char nrbc_key;
	private char blast_key;
	private char promyelo_key;
	private char myelo_key;
	private char metamyelo_key;
	private char band_key;
	private char seg_key;
	private char lymph_key;
	private char mono_key;
	private char toggle_key;

	/***********************************************
	 * Percents
	 ***********************************************/

	private double otherPercent;
	private double promonoPercent;
	private double prolymphPercent;
	private double megakaryPercent;
	private double reactiveLymphPercent;
	private double plasmaCellPercent;
	private double basoPercent;
	private double eosPercent;
	private double nrbcPercent;
	private double blastPercent;
	private double promyeloPercent;
	private double myeloPercent;
	private double metamyeloPercent;
	private double bandPercent;
	private double segPercent;
	private double lymphPercent;
	private double monoPercent;
	/**
	 * Percents are stored independently. Nothing in this class keeps totalPercent equal to the sum
	 * of the percents above, or keeps any percent between 0 and 100.
	 */
	private double totalPercent;

	/***********************************************
	 * Menu
	 ***********************************************/

	private boolean megkaryIncluded;
	private boolean nrbcIncluded;
	/**
	 * decimalPlaces and selectedDecimalString are set separately, and nothing here keeps them
	 * consistent with each other.
	 */
	private int decimalPlaces;
	private String selectedDecimalString;

	/***********************************************
	 * Buttons
	 ***********************************************/

	private int initialDefaultCount;
	private boolean initiallyIncludeMegakary;
	private boolean initiallyIncludeNRBC;
	private boolean addNoiseOn;
	private boolean subNoiseOn;
	private boolean finishNoiseOn;

	/***********************************************
	 * Keep track of information to reproduce the exact state
	 ***********************************************/

	// Initial Count
	private int currentTotalCount;
	/**
	 * Nothing here ties currentTotalCount or targetCountCur to the per-cell counts below. Every
	 * count is stored as given, including negative values.
	 */
	private int targetCountCur;
	// Current # for each cell
	private int nOther;
	private int nPromono;
	private int nProlymph;
	private int nMegakary;
	private int nReactiveLymph;
	private int nPlasmaCell;
	private int nBaso;
	private int nEos;
	private int nNrbc;
	private int nBlast;
	private int nPromyelo;
	private int nMyelo;
	private int nMetamyelo;
	private int nBand;
	private int nSeg;
	private int nLymph;
	private int nMono;

	/**
	 * Transient, so it is never written to the file. After loading it is null until
	 * setHostServices is called again.
	 */
	private transient HostServices hostservices;
	private double volume;

	/***********************************************
	 * Getters / Setters
	 ***********************************************/

	/**
	 * Get the receiver's other_key and return it as a String.
	 * 
	 * @return other_key as String.
	 */
	public String getOther_key() {
		// Concatenating with "" yields a String of exactly one character.
		return "" + other_key;
	}

	/**
	 * This function takes a String and sets the other_key (char) to be the first char of the String.
	 * 
	 * @param value
	 *            the String from which we bind the first character to other_key.
	 */
	public void setOther_key(String value) {
		// Only the first character is kept, so "ab" binds 'a'. An empty String throws
		// StringIndexOutOfBoundsException and null throws NullPointerException, and in both cases
		// the previous key stays in place. Every key setter below follows the same rule.
		this.other_key = value.charAt(0);
	}

	/**
	 * Function for returning promono_key as a String.
	 * 
	 * @return promono_key as a string.
	 */
	public String getPromono_key() {
		return "" + promono_key;
	}

	/**
	 * Setter for the promono_key. It takes a String and takes the first character, binding it to promono_key.
	 * 
	 * @param value
	 *            String which first char is extracted from.
	 */
	public void setPromono_key(String value) {
		this.promono_key = value.charAt(0);
	}

	/**
	 * Getter for prolymph_key
	 * 
	 * @return prolymph_key as a string.
	 */
	public String getProlymph_key() {
		return "" + prolymph_key;
	}

	/**
	 * Setter for prolymph_key, extracts the first character of the String passed, then binds it to prolymph_key.
	 * 
	 * @param value
	 *            the String which the first character will be taken from
	 */
	public void setProlymph_key(String value) {
		this.prolymph_key = value.charAt(0);
	}

	/**
	 * Get the key for the Megakaryocyte count (megakary_key)
	 * @return the megakary key in string form.
	 */
	public String getMegakary_key() {
		return "" + megakary_key;
	}

	/**
	 * Set the megakary_key to be the first character of the string passed.
	 * @param value Initially a string purposed for reading first character and binding it to megakary_key
	 */
	public void setMegakary_key(String value) {
		this.megakary_key = value.charAt(0);
	}

	/**
	 * Accessor for the Reactive Lymphocyte key (reactiveLymph_key). Converts the char to a string and returns it.
	 * 
	 * @return the key for reactiveLymph_key as a string
	 */
	public String getReactiveLymph_key() {
		return "" + reactiveLymph_key;
	}

	/**
	 * Bind the first character of value to reactiveLymph_key.
	 * 
	 * @param value
	 *            The initial String which will be used as the key
	 */
	public void setReactiveLymph_key(String value) {
		this.reactiveLymph_key = value.charAt(0);
	}

	/**
	 * A getter for the plasmaCell key.
	 * 
	 * @return the plasmaCell key in string form.
	 */
	public String getPlasmaCell_key() {
		return "" + plasmaCell_key;
	}

	/**
	 * Setter for plasmaCell_key.
	 * 
	 * @param value
	 *            a string which the first character will be extracted from and will be bound to plasmaCell_key.
	 */
	public void setPlasmaCell_key(String value) {
		this.plasmaCell_key = value.charAt(0);
	}

	/**
	 * Getter for basophil key. Converts the basophil key to a string and returns it.
	 * 
	 * @return the basophil key in string form.
	 */
	public String getBaso_key() {
		return "" + baso_key;
	}

	/**
	 * Takes a String and sets the baso_key to be the first character of the string passed.
	 * 
	 * @param value
	 *            The string which the first character will be extracted from.
	 */
	public void setBaso_key(String value) {
		this.baso_key = value.charAt(0);
	}

	/**
	 * Getter for the eos_key.
	 * 
	 * @return eos_key in string form.
	 */
	public String getEos_key() {
		return "" + eos_key;
	}

	/**
	 * Binds the first character of the passed String to eos_key.
	 * 
	 * @param value
	 *            the string which will be the initial String.
	 */
	public void setEos_key(String value) {
		this.eos_key = value.charAt(0);
	}

	/**
	 * Get the key for the Nucleated Red Blood Cells and return the key in String form.
	 * 
	 * @return the key for NRBC in String form.
	 */
	public String getNrbc_key() {
		return "" + nrbc_key;
	}

	/**
	 * Get the first character from the passed String and bind it to nrbc_key. This will be considered the new key.
	 * 
	 * @param value
	 *            String which will become the new key.
	 */
	public void setNrbc_key(String value) {
		this.nrbc_key = value.charAt(0);
	}

	/**
	 * Getter for blast_key which converts the char to a String.
	 * 
	 * @return the key for blast count (blast_key).
	 */
	public String getBlast_key() {
		return "" + blast_key;
	}

	/**
	 * Setter for blast_key. Takes in a String and extracts the first char, binding it to blast_key.
	 * 
	 * @param value
	 *            the String given which will be extracted from.
	 */
	public void setBlast_key(String value) {
		this.blast_key = value.charAt(0);
	}

	/**
	 * Accessor for the promyelo key. return the key in string form.
	 * 
	 * @return promyelo_key in string form.
	 */
	public String getPromyelo_key() {
		return "" + promyelo_key;
	}

	/**
	 * Pass in a string and have the key for promyelo be bound as the first character in the string.
	 * 
	 * @param value
	 *            the string whose first character will be bound as the key.
	 */
	public void setPromyelo_key(String value) {
		this.promyelo_key = value.charAt(0);
	}

	/**
	 * return myelo_key in string form.
	 * 
	 * @return Just return myelo_key in string form.
	 */
	public String getMyelo_key() {
		return "" + myelo_key;
	}

	/**
	 * set myelo_key to the first character of a string passed in.
	 * 
	 * @param value
	 *            the String you want to get the first character from to be bound to myelo_key.
	 */
	public void setMyelo_key(String value) {
		this.myelo_key = value.charAt(0);
	}

	public String getMetamyelo_key() {
		return "" + metamyelo_key;
	}

	/**
	 * Like the setters above, this keeps only the first character and throws on an empty or null
	 * String.
	 */
	public void setMetamyelo_key(String value) {
		this.metamyelo_key = value.charAt(0);
	}

	public String getBand_key() {
		return "" + band_key;
	}

	public void setBand_key(String value) {
		this.band_key = value.charAt(0);
	}

	public String getSeg_key() {
		return "" + seg_key;
	}

	public void setSeg_key(String value) {
		this.seg_key = value.charAt(0);
	}

	public String getLymph_key() {
		return "" + lymph_key;
	}

	public void setLymph_key(String value) {
		this.lymph_key = value.charAt(0);
	}

	public String getMono_key() {
		return "" + mono_key;
	}

	public void setMono_key(String value) {
		this.mono_key = value.charAt(0);
	}

	public String getToggle_key() {
		return "" + toggle_key;
	}

	public void setToggle_key(String value) {
		this.toggle_key = value.charAt(0);
	}

	/***********************************************
	 * Percents
	 ***********************************************/

	public double getOtherPercent() {
		return otherPercent;
	}

	public void setOtherPercent(double otherPercent) {
		this.otherPercent = otherPercent;
	}

	public double getPromonoPercent() {
		return promonoPercent;
	}

	public void setPromonoPercent(double promonoPercent) {
		this.promonoPercent = promonoPercent;
	}

	public double getProlymphPercent() {
		return prolymphPercent;
	}

	public void setProlymphPercent(double prolymphPercent) {
		this.prolymphPercent = prolymphPercent;
	}

	public double getMegakaryPercent() {
		return megakaryPercent;
	}

	public void setMegakaryPercent(double megakaryPercent) {
		this.megakaryPercent = megakaryPercent;
	}

	public double getReactiveLymphPercent() {
		return reactiveLymphPercent;
	}

	public void setReactiveLymphPercent(double reactiveLymphPercent) {
		this.reactiveLymphPercent = reactiveLymphPercent;
	}

	public double getPlasmaCellPercent() {
		return plasmaCellPercent;
	}

	public void setPlasmaCellPercent(double plasmaCellPercent) {
		this.plasmaCellPercent = plasmaCellPercent;
	}

	public double getBasoPercent() {
		return basoPercent;
	}

	public void setBasoPercent(double basoPercent) {
		this.basoPercent = basoPercent;
	}

	public double getEosPercent() {
		return eosPercent;
	}

	public void setEosPercent(double eosPercent) {
		this.eosPercent = eosPercent;
	}

	public double getNrbcPercent() {
		return nrbcPercent;
	}

	public void setNrbcPercent(double nrbcPercent) {
		this.nrbcPercent = nrbcPercent;
	}

	public double getBlastPercent() {
		return blastPercent;
	}

	public void setBlastPercent(double blastPercent) {
		this.blastPercent = blastPercent;
	}

	public double getPromyeloPercent() {
		return promyeloPercent;
	}

	public void setPromyeloPercent(double promyeloPercent) {
		this.promyeloPercent = promyeloPercent;
	}

	public double getMyeloPercent() {
		return myeloPercent;
	}

	public void setMyeloPercent(double myeloPercent) {
		this.myeloPercent = myeloPercent;
	}

	public double getMetamyeloPercent() {
		return metamyeloPercent;
	}

	public void setMetamyeloPercent(double metamyeloPercent) {
		this.metamyeloPercent = metamyeloPercent;
	}

	public double getBandPercent() {
		return bandPercent;
	}

	public void setBandPercent(double bandPercent) {
		this.bandPercent = bandPercent;
	}

	public double getSegPercent() {
		return segPercent;
	}

	public void setSegPercent(double segPercent) {
		this.segPercent = segPercent;
	}

	public double getLymphPercent() {
		return lymphPercent;
	}

	public void setLymphPercent(double lymphPercent) {
		this.lymphPercent = lymphPercent;
	}

	public double getMonoPercent() {
		return monoPercent;
	}

	public void setMonoPercent(double monoPercent) {
		this.monoPercent = monoPercent;
	}

	public double getTotalPercent() {
		return totalPercent;
	}

	/**
	 * Whatever the caller passes is stored; the value is not recomputed from the individual
	 * percents.
	 */
	public void setTotalPercent(double totalPercent) {
		this.totalPercent = totalPercent;
	}

	/***********************************************
	 * Menu
	 ***********************************************/

	public boolean getMegakaryIsIncluded() {
		// Backed by the field megkaryIncluded.
		return megkaryIncluded;
	}

	public void setMegakaryIsIncluded(boolean megkaryIncluded) {
		this.megkaryIncluded = megkaryIncluded;
	}

	public boolean getNrbcIsIncluded() {
		return nrbcIncluded;
	}

	public void setNrbcIsIncluded(boolean nrbcIncluded) {
		this.nrbcIncluded = nrbcIncluded;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	public String getSelectedDecimalString() {
		return selectedDecimalString;
	}

	public void setSelectedDecimalString(String selectedDecimalString) {
		this.selectedDecimalString = selectedDecimalString;
	}

	/***********************************************
	 * Buttons
	 ***********************************************/

	public int getInitialCount() {
		return initialDefaultCount;
	}

	/**
	 * Backed by the field initialDefaultCount.
	 */
	public void setInitialCount(int initialDefaultCount) {
		this.initialDefaultCount = initialDefaultCount;
	}

	public boolean doesInitiallyIncludeNRBC() {
		return initiallyIncludeNRBC;
	}

	public void setInitiallyIncludeNRBC(boolean initiallyIncludeNRBC) {
		this.initiallyIncludeNRBC = initiallyIncludeNRBC;
	}

	public boolean doesInitiallyIncludeMegakary() {
		return initiallyIncludeMegakary;
	}

	public void setInitiallyIncludeMegakary(boolean initiallyIncludeMegakary) {
		this.initiallyIncludeMegakary = initiallyIncludeMegakary;
	}

	public boolean isAddNoiseOn() {
		return addNoiseOn;
	}

	public void setAddNoiseOn(boolean addNoiseOn) {
		this.addNoiseOn = addNoiseOn;
	}

	public boolean isSubNoiseOn() {
		return subNoiseOn;
	}

	public void setSubNoiseOn(boolean subNoiseOn) {
		this.subNoiseOn = subNoiseOn;
	}

	public boolean isFinishNoiseOn() {
		return finishNoiseOn;
	}

	public void setFinishNoiseOn(boolean finishNoiseOn) {
		this.finishNoiseOn = finishNoiseOn;
	}

	/***********************************************
	 * Keep track of information to reproduce the exact state
	 ***********************************************/

	// Initial Count
	public int getCurrentTotalCount() {
		return currentTotalCount;
	}

	public void setCurrentTotalCount(int currentTotalCount) {
		this.currentTotalCount = currentTotalCount;
	}

	public int getTargetCountCur() {
		return targetCountCur;
	}

	public void setTargetCountCur(int targetCountCur) {
		this.targetCountCur = targetCountCur;
	}

	// Current # for each cell
	public int getnOther() {
		return nOther;
	}

	public void setnOther(int nOther) {
		this.nOther = nOther;
	}

	public int getnPromono() {
		return nPromono;
	}

	public void setnPromono(int nPromono) {
		this.nPromono = nPromono;
	}

	public int getnProlymph() {
		return nProlymph;
	}

	public void setnProlymph(int nProlymph) {
		this.nProlymph = nProlymph;
	}

	public int getnMegakary() {
		return nMegakary;
	}

	public void setnMegakary(int nMegakary) {
		this.nMegakary = nMegakary;
	}

	public int getnReactiveLymph() {
		return nReactiveLymph;
	}

	public void setnReactiveLymph(int nReactiveLymph) {
		this.nReactiveLymph = nReactiveLymph;
	}

	public int getnPlasmaCell() {
		return nPlasmaCell;
	}

	public void setnPlasmaCell(int nPlasmaCell) {
		this.nPlasmaCell = nPlasmaCell;
	}

	public int getnBaso() {
		return nBaso;
	}

	public void setnBaso(int nBaso) {
		this.nBaso = nBaso;
	}

	public int getnEos() {
		return nEos;
	}

	public void setnEos(int nEos) {
		this.nEos = nEos;
	}

	public int getnNrbc() {
		return nNrbc;
	}

	public void setnNrbc(int nNrbc) {
		this.nNrbc = nNrbc;
	}

	public int getnBlast() {
		return nBlast;
	}

	public void setnBlast(int nBlast) {
		this.nBlast = nBlast;
	}

	public int getnPromyelo() {
		return nPromyelo;
	}

	public void setnPromyelo(int nPromyelo) {
		this.nPromyelo = nPromyelo;
	}

	public int getnMyelo() {
		return nMyelo;
	}

	public void setnMyelo(int nMyelo) {
		this.nMyelo = nMyelo;
	}

	public int getnMetamyelo() {
		return nMetamyelo;
	}

	public void setnMetamyelo(int nMetamyelo) {
		this.nMetamyelo = nMetamyelo;
	}

	public int getnBand() {
		return nBand;
	}

	public void setnBand(int nBand) {
		this.nBand = nBand;
	}

	public int getnSeg() {
		return nSeg;
	}

	public void setnSeg(int nSeg) {
		this.nSeg = nSeg;
	}

	public int getnLymph() {
		return nLymph;
	}

	public void setnLymph(int nLymph) {
		this.nLymph = nLymph;
	}
	
	public int getnMono(){
		return nMono;
	}
	public void setnMono(int nMono){
		this.nMono = nMono;
	}
	
	/**
	 * Must be called again after deserializing, because the field is transient and comes back
	 * null.
	 */
	public void setHostServices(HostServices hostservices){
		this.hostservices = hostservices;
	}

	public HostServices getHostServices(){
		return this.hostservices;
	}
	
	public double getVolume(){
		return this.volume;
	}
	
	/**
	 * No range check is applied; any double is stored.
	 */
	public void setVolume(double volume){
		this.volume = volume;
	}
}
