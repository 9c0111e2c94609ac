package edu.torneto.bmi.security.authorization;

import java.util.Properties;
import java.util.Set;

/**
 * Subclasses supply the granted bits. The authorizedTo helpers pass a single direct bit and accept
 * a result in which that bit is set.
 */
public abstract class DataAuthorization {

	// a permission value holds the direct permissions in the low 16 bits
	// and the deferred permissions in the high 16 bits (<< 16)
	public static int READ = 1;
	public static int WRITE = 2;
	public static int CREATE = 4;
	public static int MODIFY = 8;
	public static int DELETE = 16;
	public static int LIST = 32;
	/**
	 * ALL is 0xFFFF, which covers all 16 direct bits, including those with no named constant.
	 */
	public static int ALL = (1<<16)-1; // 16 bits
	public static int NONE = 0;
	/**
	 * DEFERRED is 0xFFFF0000, the mask for the deferred half of a permission value.
	 */
	public static int DEFERRED = (ALL << 16); // shift all by one word

	// the string constants 
    public static final String CQL_PROCESSOR_PARAM_SECURITY_ENABLED = "dataSecurityEnabled";
    public static final String CQL_PROCESSOR_PARAM_LOCAL_GROUPER = "dataSecurityLocalGrouper";
    public static final String CQL_PROCESSOR_PARAM_SECURITY_UID_XPATH = "dataSecurityInstanceUIDXPath";
    public static final String CQL_PROCESSOR_PARAM_GROUPER_ROOT_STEM = "dataSecurityGrouperRootStem";
    
	/**
	 * Builds a new Properties on each call, holding default values under the parameter names
	 * above.
	 */
	public static Properties getParameters() {
		Properties prop = new Properties();
		prop.setProperty(CQL_PROCESSOR_PARAM_SECURITY_ENABLED,"false");
		prop.setProperty(CQL_PROCESSOR_PARAM_SECURITY_UID_XPATH,"for xml: xpath to the uid of the instance");
		prop.setProperty(CQL_PROCESSOR_PARAM_LOCAL_GROUPER,"true");
		prop.setProperty(CQL_PROCESSOR_PARAM_GROUPER_ROOT_STEM,"DICOM:OSU:127.0.0.1-4008");
		return prop;
	}

	/**
	 * Example: defer(READ) is 1 << 16 = 65536, and isDeferred(65537, READ) is true.
	 */
	public static int defer(int permission) { return (permission << 16); }
	public static boolean isDeferred(int permission, int targetPermission) {
		// The mask is applied before the shift, so direct bits can never match. The result is true
		// only when every bit of targetPermission is deferred, so a target of NONE always passes.
		return (((permission & DEFERRED) >> 16) & targetPermission) == targetPermission;
	}
	public static boolean hasDeferral(int permission) { return (permission & DEFERRED) != 0; }

	public abstract int authorize(String userIdentity, String resourceId, int permit);

	public abstract Set<String> authorize(String userIdentity, Set<String> resources, int permit);
	    
    protected boolean authorizedAsRequested(String identity, String resourceId, int perm) {
    	// The permission holds when its bit is set, whatever other bits the result carries.
    	return ((authorize(identity, resourceId, perm) & perm) == perm);
    }

	public boolean authorizedToRead(String identity, String resourceId) {
		return authorizedAsRequested(identity, resourceId, READ);
	}
	
	public boolean authorizedToWrite(String identity, String resourceId) {
		return authorizedAsRequested(identity, resourceId, WRITE);
	}
	
	public boolean authorizedToCreate(String identity, String resourceId) {
		return authorizedAsRequested(identity, resourceId, CREATE);
	}
	
	public boolean authorizedToModify(String identity, String resourceId) {
		return authorizedAsRequested(identity, resourceId, MODIFY);
	}
    
	public boolean authorizedToDelete(String identity, String resourceId) {
		return authorizedAsRequested(identity, resourceId, DELETE);
	}
	
	public boolean authorizedToList(String identity, String resourceId) {
		return authorizedAsRequested(identity, resourceId, LIST);
	}
	
	public abstract boolean authStemExists(String stem);
	
}
