package datasets.factory;

import api.datasets.Dataset;

import general.GenData;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JDialog;

/**
 * Factory to ease the configuration of {@link Dataset} objects.<br>
 * <br>
 * After a factory was created for a {@link Dataset} objects, one can change
 * its parameter via a special GUI. Hence, all you have to care about is to provide
 * an appropriate <b>configuration window</b>. The algorithm calling this factory
 * can use method {@link #getDataset()} to get the dataset and can care about all
 * details.
 * <p>
 * <b>Additional information for developers:</b><br>
 * To apply the configuration to the factory, the values are drag&dropped between
 * objects form the configuration window and the factory. Thus, we implemented the
 * interface {@link Transferable} to enable drag&dropping methods. Warning: Changes
 * to {@link #DATA_FLAVOR_DATASET_FACTORY} may include changes in other classes,
 * e.g. the classes using the drop-event.
 *
 */
public abstract class DatasetFactory extends JDialog implements Transferable {

	/**
	 * Identifier to identify whether a drag&drop object is from the type
	 * {@link DatasetFactory}.<br>
	 * Note: It must be ensured that TransferHandler-objects support this
	 * specified data-type.
	 */
	public static DataFlavor DATA_FLAVOR_DATASET_FACTORY;
	static {
		try {
			// A JVM-local object reference flavor, so a drop hands over this very factory object
			// instead of a serialized copy.
			DATA_FLAVOR_DATASET_FACTORY = new DataFlavor(
					"application/x-java-jvm-local-objectref;class=\""
							+ DatasetFactory.class.getName() + "\""
			);
		} catch ( ClassNotFoundException e ) {
			// Falls back to a class-based flavor so the field is never left null if the MIME type
			// cannot be resolved.
			DATA_FLAVOR_DATASET_FACTORY = new DataFlavor( DatasetFactory.class, "DatasetFactory" );
		}
	}
	
	/**
	 * Method to create the {@link Dataset}-object after all parameter were
	 * fixed by the user.
	 * @return
	 * 	Does not return <code>null</code> as long as the user chose a valid
	 * 	object in a selection window and applied the specified parameters of
	 * 	the factory to this object.<br>
	 * 	May return <code>null</code> if no correct {@link Dataset}
	 * 	can be created from the data chosen in the real data-set.
	 */
	public abstract Dataset getDataset();
	
	public abstract void init();
	
	protected DatasetFactory( Window owner, String title ) {
		// DOCUMENT_MODAL blocks input to the owner's window hierarchy while the factory dialog is
		// open.
		super( owner, title, Dialog.ModalityType.DOCUMENT_MODAL );
		this.setBackground( Color.WHITE );
	}
	
	/**
	 * Checks whether a factory exists for a given type of {@link Dataset}.
	 * 
	 * @param datasetType
	 * 			type constant of the dataset
	 * @return
	 * 			<code>true</code>, if a factory exists for this dataset,
	 * 			<code>false</code> if not.
	 */
	public static boolean existsFactory( int datasetType ) {
		
		// it is asked for a specific factory
		switch( datasetType ) {
		// Must list exactly the constants handled in getDatasetFactory; a constant missing there
		// makes that method return null.
		case 101:
		case 103:
		case 105:
		case 106:
		case 115:
		case 125:
		case 129:
		case 133:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Returns a factory according to the type of {@link Dataset}.
	 * 
	 * @param db
	 * @param owner
	 * @param datasetType
	 * 			type constant of the dataset
	 * @return
	 * 			the factory, or <code>null</code> if none exists for this type
	 */
	public static DatasetFactory getDatasetFactory( GenData db, Window owner, int datasetType ) {
		
		if( !existsFactory(datasetType) )
			return null;
		
		// it is asked for a specific factory
		switch( datasetType ) {
		// Review-based and sentence-based variants of the same factory use different constants:
		// 101 and 106 for concepts, 125 and 133 for clusters.
		case 101:
			return new ConceptDatasetFactory( owner, db, false );
		case 103:
			return new TagDatasetFactory( owner, db );
		case 105:
			return new ProductDatasetFactory( owner, db );
		case 106:
			return new ConceptDatasetFactory( owner, db, true );
		case 115:
			return new SourceDatasetFactory( owner, db );
		case 125:
			return new ClusterDatasetFactory( owner, db, false );
		case 129:
			return new AuthorDatasetFactory( owner, db );
		case 133:
			return new ClusterDatasetFactory( owner, db, true );
		default:
			return null;
		}
	}
	
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DATA_FLAVOR_DATASET_FACTORY };
	}
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Identity comparison: only the shared static instance matches, so an equal flavor built
		// elsewhere is rejected, and reassigning the field changes what is accepted.
		if( flavor == DATA_FLAVOR_DATASET_FACTORY )
			return true;
		else
			return false;
	}
	@Override
	public Object getTransferData(DataFlavor flavor) {
		// Hands over the factory itself; an unsupported flavor yields null instead of an
		// UnsupportedFlavorException.
		if( isDataFlavorSupported( flavor ) )
			return this;
		else
			return null;
	}
	
}
