/*
 * Builds the options dialog from the Preferences singleton. Each checkbox gets its text, starts
 * checked according to its preference and receives its own change listener. The About, close and
 * alert-list rows and the five summary rows get click listeners. Paired value and label arrays
 * turn stored preference numbers into display text through labelFor, and refreshLabels writes that
 * text into the summary rows. onOk saves the preferences, refreshes the rows, requests a radar
 * update and dismisses the given dialog.
 */
package com.Galrarel.USARadar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

public final class OptionsDialog extends Dialog {
	/**
	 * ScreenOnAlwaysListener, ShowButtonsListener and VibrateListener write and save through this
	 * field via dialog.settings.
	 */
	Preferences settings = null;

  public OptionsDialog( Activity context) {
    // Instance field initializers, including those declared below this constructor, run right
    // after super returns, so the value and label arrays exist before refreshLabels is called.
    super(context);
    try {
      this.settings = Preferences.getInstance();

      // Must be assigned before refreshLabels, which passes it to labelFor for the animation row.
      this.animationLabels = new String[] {
              USARadarActivity.getResourceText(R.string.id_Animation1),
              USARadarActivity.getResourceText(R.string.id_Animation2),
              USARadarActivity.getResourceText(R.string.id_Animation3),
              USARadarActivity.getResourceText(R.string.id_Animation4),
              USARadarActivity.getResourceText(R.string.id_Animation5)};

      setTitle("Radar options");
      // The layout must be set before any findViewById below, or the lookups find no views.
      setContentView(R.layout.optionsusaradar);

      // Fills the five summary rows from the current preference values before the rest of the text
      // is set.
      refreshLabels();
      
      ((TextView)findViewById(R.id.About)).setText(USARadarActivity.getResourceText(R.string.id_About_0_105_32784));
      ((TextView)findViewById(R.id.IDOptionsClose)).setText(USARadarActivity.getResourceText(R.string.id_Ok_0_0_108));
      ((TextView)findViewById(R.id.alertList)).setText("Alerts list");
      
      ((CheckBox)findViewById(R.id.screenOnAlways)).setText(USARadarActivity.getResourceText(R.string.id_screenOnAlways));
      ((CheckBox)findViewById(R.id.screenOnAlways)).setChecked(settings.isScreenOnAlways());
      
      ((CheckBox)findViewById(R.id.screenOnAlways)).setOnCheckedChangeListener(new ScreenOnAlwaysListener(this));      
      
      ((CheckBox)findViewById(R.id.fullScreen)).setText(USARadarActivity.getResourceText(R.string.id_fullScreen));
      ((CheckBox)findViewById(R.id.fullScreen)).setChecked(settings.isFullScreen());
      
      ((CheckBox)findViewById(R.id.fullScreen)).setOnCheckedChangeListener(new FullScreenToggleListener(this));      

      ((CheckBox)findViewById(R.id.noTitle)).setText(USARadarActivity.getResourceText(R.string.id_noTitle));
      ((CheckBox)findViewById(R.id.noTitle)).setChecked(settings.isNoTitle());
      
      ((CheckBox)findViewById(R.id.noTitle)).setOnCheckedChangeListener(new NoTitleToggleListener(this));      
      

      ((CheckBox)findViewById(R.id.Satellite)).setText(USARadarActivity.getResourceText(R.string.id_satellite));
      ((CheckBox)findViewById(R.id.Satellite)).setChecked(settings.isSatellite());
      
      ((CheckBox)findViewById(R.id.Satellite)).setOnCheckedChangeListener(new SatelliteToggleListener(this));
      
      
	      ((CheckBox)findViewById(R.id.time)).setText(USARadarActivity.getResourceText(R.string.id_showMapTime));
	      ((CheckBox)findViewById(R.id.time)).setChecked(settings.isTime());
	      
	      ((CheckBox)findViewById(R.id.time)).setOnCheckedChangeListener(new TimeToggleListener(this));      
	          
      ((CheckBox)findViewById(R.id.DistanceToMyLocation)).setText(USARadarActivity.getResourceText(R.string.id_showMapDistance));
      ((CheckBox)findViewById(R.id.DistanceToMyLocation)).setChecked(settings.isDistance());
      
      ((CheckBox)findViewById(R.id.DistanceToMyLocation)).setOnCheckedChangeListener(new DistanceToggleListener(this));      
      
      
      ((CheckBox)findViewById(R.id.bytes)).setText(USARadarActivity.getResourceText(R.string.id_showMapReaded));
      ((CheckBox)findViewById(R.id.bytes)).setChecked(settings.isBytes());
      
      ((CheckBox)findViewById(R.id.bytes)).setOnCheckedChangeListener(new BytesToggleListener(this));      

      ((CheckBox)findViewById(R.id.indicators)).setText(USARadarActivity.getResourceText(R.string.id_showMapIndocators));
      ((CheckBox)findViewById(R.id.indicators)).setChecked(settings.isIndicators());
          
      ((CheckBox)findViewById(R.id.indicators)).setOnCheckedChangeListener(new IndicatorsToggleListener(this));      

        
      ((CheckBox)findViewById(R.id.showAlerts)).setText("Show alerts");
      ((CheckBox)findViewById(R.id.showAlerts)).setChecked(settings.isRadarAlert());
      
      ((CheckBox)findViewById(R.id.showAlerts)).setOnCheckedChangeListener(new ToggleCheckListener(this));      
                  
      ((CheckBox)findViewById(R.id.showButtons)).setText("Show buttons");
      ((CheckBox)findViewById(R.id.showButtons)).setChecked(settings.isRadarButtons());
      
      ((CheckBox)findViewById(R.id.showButtons)).setOnCheckedChangeListener(new ShowButtonsListener(this));      
     
      ((CheckBox)findViewById(R.id.vibrate)).setText(USARadarActivity.getResourceText(R.string.id_Vibration_on_touch_0_114_388));
      ((CheckBox)findViewById(R.id.vibrate)).setChecked(settings.isVibrate());

      ((CheckBox)findViewById(R.id.vibrate)).setOnCheckedChangeListener(new VibrateListener(this));      
            
      ((TextView)findViewById(R.id.IDOptionsClose)).setOnClickListener(new OptionsCloseClickListener(this));
      ((TextView)findViewById(R.id.About)).setOnClickListener(new AboutClickListener(this));
      ((TextView)findViewById(R.id.alertList)).setOnClickListener(new ShowDialogClickListener(this));
      ((TextView)findViewById(R.id.periodTitle)).setOnClickListener(new ShowChoiceAClickListener(this));
      ((TextView)findViewById(R.id.periodCount)).setOnClickListener(new ShowChoiceBClickListener(this));
      ((TextView)findViewById(R.id.animationTitle)).setOnClickListener(new ShowChoiceCClickListener(this));
      ((TextView)findViewById(R.id.transparenceTitle)).setOnClickListener(new ShowChoiceDClickListener(this));
      ((TextView)findViewById(R.id.backgroundTitle)).setOnClickListener(new ShowChoiceEClickListener(this));
    } catch (Exception ex) {
    }
  }
  
  /**
   * These two arrays are static and shared by all dialogs; the others are per instance. Every
   * label array lines up index for index with its value array.
   */
  public static String[] brightnessLabels = new String[] { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%" };
  public static int[] brightnessValues = new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
  String[] periodLabels = new String[] { "Auto", "5", "10", "20", "30", "60" };
  /**
   * First index holding v, or -1; e.g. indexOf(brightnessValues, 30) is 2.
   */
  protected static int indexOf(int[] arr, int v)
  {
    for (int i = 0; i < arr.length; i++)
	    if (arr[i] == v)
	    	return i;
	
    return -1;
  }
	      	
  /**
   * A stored value of 0 is displayed as "Auto".
   */
  int[] periodValues = new int[] { 0, 5, 10, 20, 30, 60};
  String[] transparencyLabels = new String[] { "0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%" };
  int[] transparencyValues = new int[] { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90};
  String[] animationLabels = null;
  int[] animationValues = new int[] { 0, 1, 2, 3, 4 };
  String[] countLabels = new String[] { "1", "2", "3", "4", "5", "6", "7" };
  int[] countValues = new int[] { 1, 2, 3, 4, 5, 6, 7 };

  /**
   * Returns the label at the first index where arr holds v, or "?" when v is absent; e.g. a period
   * of 15 shows "?".
   */
  private static String labelFor(int[] arr, CharSequence[] labels, int v)
  {
    for (int i = 0; i < arr.length; i++)
      if (arr[i] == v)
        return labels[i].toString();

    return "?";
  }

  /**
   * Each row is the resource title, then ": ", then the label for the current preference value;
   * the period row reads getUpdatePeriodMinutes.
   */
  private void refreshLabels()
  {
    ((TextView)findViewById(R.id.periodTitle)).setText(USARadarActivity.getResourceText(R.string.id_periodTitle) + ": " + labelFor(this.periodValues, this.periodLabels, settings.getUpdatePeriodMinutes())); 
    ((TextView)findViewById(R.id.periodCount)).setText(USARadarActivity.getResourceText(R.string.id_periodCount) + ": " + labelFor(this.countValues, this.countLabels, settings.getFramesCount()));
    ((TextView)findViewById(R.id.animationTitle)).setText(USARadarActivity.getResourceText(R.string.id_animationTitle) + ": "+  labelFor(this.animationValues, this.animationLabels, settings.getAnimation()));
    ((TextView)findViewById(R.id.transparenceTitle)).setText(USARadarActivity.getResourceText(R.string.id_transparentTitle) + ": " + labelFor(this.transparencyValues, this.transparencyLabels, settings.getTransparence()));
    ((TextView)findViewById(R.id.backgroundTitle)).setText(USARadarActivity.getResourceText(R.string.id_mapBrightness)+ ": " +labelFor(this.brightnessValues, this.brightnessLabels, settings.getWeatherMapTransparent()));
    
  }

  /**
   * Saves first, then refreshes the rows and calls RadarControl.requestUpdate. A null dialog skips
   * only the dismiss, and a throwable is logged, skipping any steps after it.
   */
  protected final void onOk(DialogInterface dialog) {
    try {
      settings.save(this.getContext());
      refreshLabels();

      RadarControl.requestUpdate();
      if (dialog != null) {
        dialog.dismiss();
      }
    } catch (Throwable e) {
      AppLog.logException("options base on OK", e);
    }
  }

}
