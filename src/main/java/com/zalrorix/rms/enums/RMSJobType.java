package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of different RMS job types (Recovery/redelivery)
 */
public enum RMSJobType
{
	RecoveryJob( 1 ),
	RedeliveryJob( 4 );

	private final int JobTypeId;
	private static final Map<Integer, RMSJobType> intToTypeMap = new HashMap<Integer, RMSJobType>();

	static
	{
		for ( RMSJobType type : RMSJobType.values() )
		{
			intToTypeMap.put( type.getJobTypeId(), type );
		}
	}

	RMSJobType( int jobTypeId )
	{
		this.JobTypeId = jobTypeId;
	}

	public int getJobTypeId()
	{
		return JobTypeId;
	}

	/**
	 * Only 1 and 4 are mapped. Any other id, such as 2, returns RecoveryJob, so an unknown type
	 * cannot be told from a recovery job.
	 */
	public static RMSJobType parse( int x )
	{
		RMSJobType mt = intToTypeMap.get( x );
		if ( mt == null ) // That way nobody has to worry about unexpected values
		{
			mt = RecoveryJob;
		}
		return mt;
	}
}
