package com.norvono.core.transaction;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

/**
 * This class is an enumerative class.
 * Instances of this class represent the <strong>actual results or
 * effects of an action which wasnt necessarily requested by API method
 * (e.g., enlists/creates a transaction so code can call commit() or
 * rollback()</strong>, as opposed to the
 * {@link com.norvono.core.xa.TransactionMode}
 * entries that represent the <strong>action requested</strong>.  For example, one
 * may request a {@link com.norvono.core.xa.TransactionMode#END} transaction
 * mode action through a JTA API call, which may or may not, cause/lead to a
 * commit or rollback<strong>.</strong>
 *
 */
public final class TransactionResult
	extends EnumeratedConstant
{
	/** Constant indicating that no transaction was in effect. */
	public static final TransactionResult NO_TRANSACTION =
		new TransactionResult( "NO_TRANSACTION", 0 );
	/** Constant indicating that no transaction was in effect. */
	public static final String NO_TRANSACTION_KEY =
		"NO_TRANSACTION";
	/** Constant indicating that no transaction was in effect. */
	public static final int NO_TRANSACTION_ID =
		0;

	/** Constant indicating that the transaction request was deferred to
	 * the transaction author or creator; typically, another stack frame created the transaction
	 * and thus it is responsible for calling {@code commit()} or {@code rollback()}. */
	public static final TransactionResult DEFERRED;
	/** Constant indicating that the transaction request was deferred to
	 * the transaction author. */
	public static final String DEFERRED_KEY =
		"DEFERRED";
	/** Constant indicating that the transaction request was deferred to
	 * the transaction author. */
	public static final int DEFERRED_ID =
		1;

	/** Constant indicating that the transaction was rolled back. */
	public static final TransactionResult ROLLED_BACK = new TransactionResult( "ROLLED_BACK", 2 );
	/** Constant indicating that the transaction was rolled back. */
	public static final String ROLLED_BACK_KEY =
		"ROLLED_BACK";
	/** Constant indicating that the transaction was rolled back. */
	public static final int ROLLED_BACK_ID =
		2;

	/** Constant indicating that the transaction was committed. */
	public static final TransactionResult COMMITTED = new TransactionResult( "COMMITTED", 3 );
	/** Constant indicating that the transaction was committed. */
	public static final String COMMITTED_KEY =
		"COMMITTED";
	/** Constant indicating that the transaction was committed. */
	public static final int COMMITTED_ID =
		3;


	/**
	 * Constants container.  This interface is mainly used for code that will be placed
	 * in <strong>near every class</strong> of the data access library, hence,
	 * to save typing, the shorter name {@code Constants} is used.  Typically,
	 * this interface would be "implements'ed" as so:
	 *
	 * <pre>
	 * <code>
	 * public class MyClass implements TransactionResult.Constants
	 * </code>
	 * </pre>
	 * <p>And you could then freely use the symbols without qualification.</p>
	 *
	 */
	public interface Constants
	{
		/**
		 * Interface fields are implicitly public, static and final. The key and ID literals must
		 * match those passed to the constructors: NO_TRANSACTION 0, DEFERRED 1, ROLLED_BACK 2,
		 * COMMITTED 3.
		 */
		TransactionResult NO_TRANSACTION = TransactionResult.NO_TRANSACTION;
		String NO_TRANSACTION_KEY = TransactionResult.NO_TRANSACTION_KEY;
		int NO_TRANSACTION_ID = TransactionResult.NO_TRANSACTION_ID;

		TransactionResult ROLLED_BACK = TransactionResult.ROLLED_BACK;
		String ROLLED_BACK_KEY = TransactionResult.ROLLED_BACK_KEY;
		int ROLLED_BACK_ID = TransactionResult.ROLLED_BACK_ID;

		TransactionResult COMMITTED = TransactionResult.COMMITTED;
		String COMMITTED_KEY = TransactionResult.COMMITTED_KEY;
		int COMMITTED_ID = TransactionResult.COMMITTED_ID;

		/**
		 * This reads DEFERRED from the class, so it sees the value assigned in the static block.
		 */
		TransactionResult DEFERRED = TransactionResult.DEFERRED;
		String DEFERRED_KEY = TransactionResult.DEFERRED_KEY;
		int DEFERRED_ID = TransactionResult.DEFERRED_ID;
	}


	//
	// Constructor & Finalizer...
	//

	/**
	 * Constructs a {@code TransactionResult} instance for the given identifiers.
	 * @param key the key (name) for this entry.
	 * @param id the integer ID for this entry.
	 */
	private TransactionResult( String key, int id )
	{
		// The constructor is private, so the four entries declared here are the only instances.
		super( key, id );
	}

	//
	// Static methods -- provider methods...
	//

	// DEFERRED is created after the other entries, before the enumeration
	// is sealed.
	static
	{
		// Static initializers run in text order. This block must stay above PROVIDER so that
		// DEFERRED exists when sealEnumeration runs. It is created last, although its ID is 1.
		DEFERRED = new TransactionResult( "DEFERRED", 1 );
	}

	/**
	 * Declared after every entry, so all four exist before the enumeration is sealed.
	 */
	private static final EnumerationProvider
		PROVIDER = sealEnumeration( TransactionResult.class );

	/**
	 * Returns the enumeration provider for this class.
	 * @return the enumeration provider for this class.
	 */
	public static final EnumerationProvider
		getProvider()
	{
		return(  PROVIDER  );
	}

	/**
	 * Tries to find an entry for the given key.  If there is no such entry,
	 * null is returned.  This method is intended to be used by internal
	 * methods of other class objects desiring to first <strong>look up</strong>
	 * an entry when only its text key is known.  This is a convenience method.
	 * @param key the key to match, a {@code null} value indicates to return
	 * the first entry.
	 * @return an instance of this class, or {@code null}.
	 */
	public static TransactionResult
		lookup( String key )
	{
		// A key with no match gives null rather than an exception. The cast narrows the provider's
		// general result to this class.
		return(  (TransactionResult)PROVIDER.lookup( key )  );
	}

	/**
	 * Tries to find an entry for the given identifier.  If there is no such entry,
	 * null is returned.  This method is intended to be used by internal
	 * methods of other class objects desiring to first <strong>look up</strong>
	 * an entry when only its ID is known.
	 * @param id the key (ID) to match.
	 * @return an instance of this class, or {@code null}.
	 */
	public static TransactionResult
		lookup( int id )
	{
		// An unknown ID gives null, which callers must check.
		return(  (TransactionResult)PROVIDER.lookup( id )  );
	}

	/**
	 * Tries to find an entry for the given key.  If there is no such entry,
	 * an exception is thrown.  This method is intended to be used by internal
	 * methods of other class objects desiring to first <strong>look up</strong>
	 * an entry when only its text key is known.  This method is intended for
	 * those entities which must have a valid entry.
	 * @param key the key to match, a {@code null} value indicates an exception
	 * should be thrown.
	 * @return the named entry if found.
	 * @throws NullPointerException if the key is {@code null}.
	 * @throws IllegalArgumentException if there is no such entry.
	 */
	public static TransactionResult
		find( String key )
			throws NullPointerException, IllegalArgumentException
	{
		// Use this instead of lookup(String) when a missing key should throw.
		return(  (TransactionResult)PROVIDER.find( key )  );
	}

	/**
	 * Tries to find an entry for the given identifier.  If there is no such entry,
	 * an exception is thrown.  This method is intended to be used by internal
	 * methods of other class objects desiring to first <strong>look up</strong>
	 * an entry when only its ID is known.  This method is intended for
	 * those entities which must have a valid entry.
	 * @param id the key (ID) to match.
	 * @return the named entry if found.
	 * @throws IllegalArgumentException if there is no such entry.
	 */
	public static TransactionResult
		find( int id )
			throws IllegalArgumentException
	{
		// An unknown ID throws IllegalArgumentException instead of returning null.
		return(  (TransactionResult)PROVIDER.find( id )  );
	}
}
