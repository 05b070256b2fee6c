/*
 * Wraps a list of DatasetInfo objects for Swing data transfer under one JVM-local object flavor,
 * created once in a static block. The transfer methods are excluded from JSON, so only the list is
 * marshalled.
 */
package datasets.utils;

import api.datasets.DatasetInfo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TransferableDatasetList implements Transferable
{
	public static DataFlavor DATA_FLAVOR_TRANSFERABLEDATASETLIST;
	
	
	static
	{
		try
		{
			// This MIME type passes the object by reference within one JVM, without serialization.
			DATA_FLAVOR_TRANSFERABLEDATASETLIST = new DataFlavor("application/x-java-jvm-local-objectref;class=\""
				+ TransferableDatasetList.class.getName() + "\"");
		}
		catch (ClassNotFoundException e)
		{
			// if TransferableDatasetList cannot be found, fall back to a flavor built from the class
			DATA_FLAVOR_TRANSFERABLEDATASETLIST = new DataFlavor(TransferableDatasetList.class, "TransferableDatasetList");
		}
	}
	
	
	private List<DatasetInfo> datasets = new LinkedList<>();
	
	
	public TransferableDatasetList(List<DatasetInfo> datasets)
	{
		// Copies the elements into its own list, so later changes to the argument list do not
		// affect this object.
		this.datasets.addAll(datasets);
	}
	

	/**
	 * For JSON marshalling only
	 */
	@SuppressWarnings("unused")
	private TransferableDatasetList()
	{
		
	}
	

	public List<DatasetInfo> getDatasets()
	{
		return this.datasets;
	}
	

	@Override
	@JsonIgnore
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DATA_FLAVOR_TRANSFERABLEDATASETLIST };
	}

	
	@Override
	@JsonIgnore
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Uses an identity comparison, so only the shared static instance is accepted.
		return (flavor == DATA_FLAVOR_TRANSFERABLEDATASETLIST);
	}

	
	@Override
	@JsonIgnore
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		// Unsupported flavors return null; otherwise the receiver gets this same object, not a
		// copy.
		if (!isDataFlavorSupported(flavor))
		{
			return null;
		}
		else
		{
			return this;
		}
	}
}
