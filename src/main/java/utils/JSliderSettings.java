/*
 * Button with a settings icon that toggles a small dialog for editing the minimum and maximum of a
 * given slider. The dialog is an inner class that reads the outer button's bounds and defaults,
 * and it clears the jd field when it closes so that the next click opens a fresh dialog. Typed
 * values are clamped to the bounds given at construction and applied only when they form a valid
 * range.
 */
package utils;

import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * A button and dialog to open settings for a given slider. 
 *
 */
public class JSliderSettings extends JButton implements ActionListener {

	private JSlider jsl = null;
	
	private SliderSettingsDialog jd = null;
	
	/**
	 * These are captured from the slider when the button is built, so Reset restores them even
	 * after OK has changed the slider. With a null slider they stay 0 and 100.
	 */
	private int defaultMin = 0;
	private int defaultMax = 100;
	
	/**
	 * The full int range by default, so the one-argument constructor imposes no clamping.
	 */
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;

	public JSliderSettings(JSlider slider) {
		this(slider, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}
	
	public JSliderSettings(JSlider slider, int minValue, int maxValue) {
		jsl = slider;
		if(jsl != null) {
			defaultMin = jsl.getMinimum();
			defaultMax = jsl.getMaximum();
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
		initButton();
	}
	
	private void initButton() {
		ImageIcon imSettings = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_settings.png"));
		imSettings.setImage(imSettings.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH ));
		setIcon(imSettings);
		this.setToolTipText("Open Slider Settings");
		this.addActionListener(this);
	}
	
	/**
	 * A second click while the dialog is open closes it without applying any changes.
	 */
	private void toggleDialog() {
		if(jd == null) {
			jd = new SliderSettingsDialog(jsl);
			jd.setVisible(true);
		}
		else {
			jd.dispose();
			jd = null;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(src == this) {
			toggleDialog();
		}
	}

	class SliderSettingsDialog extends JDialog implements ActionListener {
		
		private JSlider slider = null;
		private JTextField jtfMin;
		private JTextField jtfMax;
		private JLabel jlabMin;
		private JLabel jlabMax;
		
		private JButton jbCancel;
		private JButton jbOK;
		private JButton jbReset;
		
		public SliderSettingsDialog(JSlider slider) {
			this.setTitle("Slider Settings");
			this.slider = slider;
			initUI();
		}
		
		private void initUI() {
			setSize(300, 150);
			LayoutUtils.setCenteredLocation(this);
			
			getContentPane().setLayout(new GridBagLayout());
			
			jtfMin = new JTextField();
			jtfMax = new JTextField();
			
			jlabMin = new JLabel("min. value: ");
			jlabMax = new JLabel("max. value: ");
			
			jbOK = new JButton("OK");
			jbCancel = new JButton("Cancel");
			jbReset = new JButton("Reset");
			
			jbOK.addActionListener(this);
			jbCancel.addActionListener(this);
			jbReset.addActionListener(this);
			
			// With no slider the text fields start empty.
			if(slider != null) {
				jtfMin.setText(Integer.toString(slider.getMinimum()));
				jtfMax.setText(Integer.toString(slider.getMaximum()));
			}
			
			LayoutUtils.addComponent(getContentPane(), jlabMin, 0, 0, 1, 1, 0, 0);
			LayoutUtils.addComponent(getContentPane(), jtfMin, 1, 0, 3, 1, 1, 0);
			
			LayoutUtils.addComponent(getContentPane(), jlabMax, 0, 1, 1, 1, 0, 0);
			LayoutUtils.addComponent(getContentPane(), jtfMax, 1, 1, 3, 1, 1, 0);
			
			LayoutUtils.addComponent(getContentPane(), jbReset, 0, 2, 2, 1, 0.5, 0);
			LayoutUtils.addComponent(getContentPane(), jbCancel, 2, 2, 2, 1, 0.5, 0);
			
			LayoutUtils.addComponent(getContentPane(), jbOK, 0, 3, 4, 1, 1, 0);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if(src == jbOK) {
				try {
					// Example: with bounds 0 and 100, entering -5 and 200 sets the slider to 0 and
					// 100. If clamping leaves min above max, nothing changes.
					int min = Math.max(minValue, Integer.parseInt(jtfMin.getText()));
					int max = Math.min(maxValue, Integer.parseInt(jtfMax.getText()));
					
					if(slider != null && min <= max) {
						slider.setMinimum(min);
						slider.setMaximum(max);
					}
				}
				catch(Exception e1) { 
					// invalid input leaves the slider unchanged
				}
				
				// OK closes the dialog whether or not the input was applied, and clearing jd keeps
				// the toggle state in step.
				this.dispose();
				jd = null;
			}
			else if(src == jbCancel) {
				this.dispose();
				jd = null;
			}
			else if(src == jbReset) {
				// Reset only refills the fields; the slider changes only after OK.
				jtfMin.setText(Integer.toString(defaultMin));
				jtfMax.setText(Integer.toString(defaultMax));
			}
		}
	}
}
