/*
 * Loads icon images from classpath resources: flag icons for language IDs, and icons for dataset
 * types. Dataset icons are scaled per type and cached in two maps, one for full size and one for
 * half size. getDatasetIcon consults the matching cache and falls back to loadDatasetIcon, which
 * maps the type number to a file name and dimensions.
 */
package utils;

import general.Environment;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class is a helper to easily access icon images.
 *
 */
public class IconUtils {
	
	/**
	 * Returns the flag image for the given language ID.
	 * @param languageID
	 * @return the flag icon or null
	 */
	public static Icon getFlagIcon(int languageID) {
		if(!LanguageUtils.isValidLanguageID(languageID)) {
			return null;
		}
		else {
			String langIso2 = LanguageUtils.getIso2Code(languageID).toLowerCase();
			Icon flag = null;
			try {
				// When running as a service no image is loaded and null is returned. Otherwise the
				// flag is scaled to 25 by 15 pixels, and any failure while loading is logged and
				// also gives null.
				flag = Environment.isService ? null : new ImageIcon(new ImageIcon(ResourceUtils.getResourceURL("images/flags/"+langIso2+".png")).getImage().getScaledInstance( 25 , 15 , Image.SCALE_SMOOTH ));
			}
			catch(Exception e) {
				System.out.println("Cannot find flag image images/flags/"+langIso2+".png");
				flag = null;
			}
			return flag;
		}
	}
	
	
	/**
	 * Keyed by dataset type, the two maps keep large and small variants apart so that one never
	 * replaces the other.
	 */
	private static final Map<Integer, Icon> datasetIconCache = new HashMap<Integer, Icon>();
	private static final Map<Integer, Icon> datasetSmallIconCache = new HashMap<Integer, Icon>();
	
	/**
	 * Returns the icon for the given datset type. 
	 * @param datasetType
	 * @return the icon or null
	 */
	public static Icon getDatasetIcon(int datasetType, boolean small) {
		Icon icon = small ? datasetSmallIconCache.get(datasetType) : datasetIconCache.get(datasetType);
		// Misses that load nothing are not stored, so unknown types or missing files are retried
		// on every call.
		if(icon == null) {
			icon = loadDatasetIcon(datasetType, small);
			if(icon != null) {
				if(small) {
					datasetSmallIconCache.put(datasetType, icon);
				}
				else {
					datasetIconCache.put(datasetType, icon);
				}
			}
		}
		return icon;
	}
	
	/**
	 * Helper to load dymatic dataset icons.
	 * @param datasetType
	 * @return the icon or null
	 */
	private static Icon loadDatasetIcon(int datasetType, boolean small) {
			
		String iconName = null;
		
		// Every icon is 30 pixels high and the switch only changes the width. Types not listed
		// leave the name null, so the loader returns null.
		int width = 30;
		int height = 30;
		
		switch(datasetType) {
			case 0:
			case 4:
				iconName = "union2.png";
				width = 40;
				break;
			case 1:
				iconName = "intersection2.png";
				width = 40;
				break;
			case 2:
				iconName = "difference2.png";
				break;
			case 3:
				iconName = "complement2.png";
				width = 40;
				break;
			case 5:
				iconName = "folder_open_black.png";
				width = 40;
				break;
			case 50:
			case 133:
				iconName = "icon_cluster.png";
				width = 40;
				break;
			case 101:
				iconName = "icon_concept.png";
				break;
			case 102:
				iconName = "icon_date.png";
				break;
			case 103:
				iconName = "icon_tag.png";
				width = 35;
				break;
			case 104:
				iconName = "icon_driver-concept.png";
				break;
			case 105:
				iconName = "icon_product.png";
				break;
			case 114:
				iconName = "icon_phrase.png";
				break;
			case 115:
				iconName = "icon_source.png";
				width = 25;
				break;
			case 116:
				iconName = "icon_url.png";
				break;
			case 117:
				iconName = "icon_servercountry.png";
				break;
			case 118:
				iconName = "icon_tld.png";
				break;
			case 120:
				iconName = "icon_lang.png";
				break;
			case 123:
				iconName = "icon_metadata.png";
				break;
			case 124:
			case 131:
			case 132:
				iconName = "icon_title.png";
				break;
			case 125:
				iconName = "icon_cluster.png";
				break;
			case 126:
				iconName = "icon_sentiment.png";
				break;
			case 128:
				iconName = "icon_random.png";
				break;
			case 129:
				iconName = "icon_author.png";
				break;
			case 130:
				iconName = "icon_star.png";
				break;
		}
		
		if(iconName == null) {
			return null;
		}
		else {
			ImageIcon ii = new ImageIcon(ResourceUtils.getResourceURL("images/icons/"+iconName));
			
			if(ii != null && ii.getImage() != null) {
				// Small icons use half of each dimension with integer division, so a 40 by 30 icon
				// becomes 20 by 15 and a 35 by 30 one becomes 17 by 15.
				if(small) {
					ii.setImage(ii.getImage().getScaledInstance(width/2, height/2, Image.SCALE_SMOOTH));
				}
				else {
					ii.setImage(ii.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));	
				}
			}
			else {
				return null;
			}
			
			return ii;
		}
		
	}
	
}
