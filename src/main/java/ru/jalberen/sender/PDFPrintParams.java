/*
 * Holds print options for PDF output: values LP and HP, sensitivity, speed, and baseline and notch
 * switches, both on by default.
 */
package ru.jalberen.sender;

import ru.jalberen.settings.PrintSettings;

public class PDFPrintParams {
	private double LP = 0.0;
	private double HP = 0.0;
	private double sens = 0.0;
	private double speed = 0.0;
	private boolean baseline = true;
	private boolean notch = true; // по умолчанию ставим всегда
	
	public PDFPrintParams()
	{}

	/**
	 * The arguments come in a different order from the fields: sensitivity, speed, notch, LP, HP,
	 * baseline.
	 */
	public PDFPrintParams(double sens_, double speed_, boolean notch_, double LP_, double HP_, boolean baseline_)
	{
		baseline = baseline_;
		LP = LP_;
		HP = HP_;
		sens = sens_;
		speed = speed_;
		notch = notch_;
	}

	public int getPrintTypes() {
		int res = PrintSettings.getPrintTypesMask();
		// A mask of 0 falls back to the value 2.
		if (res == 0) res = 2;
		return res;
	};

	public boolean isBaseline() {
		return baseline;
	}
	public void setBaseline(boolean baseline) {
		this.baseline = baseline;
	}
	public double getLP() {
		return LP;
	}
	public void setLP(double lP) {
		LP = lP;
	}
	public double getHP() {
		return HP;
	}
	public void setHP(double hP) {
		HP = hP;
	}
	public double getSens() {
		return sens;
	}
	public void setSens(double sens) {
		this.sens = sens;
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public boolean isNotch() {
		return notch;
	}
	public void setNotch(boolean notch) {
		this.notch = notch;
	}
	
	

}
