/*
 * Talks to a remote XML web service. Each public call builds a URL from the base address, the
 * language resource, the API key and, when logged in, the session token, then passes it to a SAX
 * reader that fetches and parses the reply into a per-call handler whose code decides the result.
 * One XMLReader is created lazily and reused, with its content handler swapped each call, so calls
 * on one instance must not overlap. The token is the shared login state: login and register set
 * it, logout clears it, and most URLs carry it.
 */
package com.cyrinia.VDMAndroid.system;

import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;

import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.handler.FAVORITESHandler;
import com.cyrinia.VDMAndroid.handler.Handler;
import com.cyrinia.VDMAndroid.handler.LoginHandler;
import com.cyrinia.VDMAndroid.handler.MODHandler;
import com.cyrinia.VDMAndroid.handler.MOD_REPHandler;
import com.cyrinia.VDMAndroid.handler.REGISTERHandler;
import com.cyrinia.VDMAndroid.handler.SUBMITHandler;
import com.cyrinia.VDMAndroid.handler.VDMSHandler;
import com.cyrinia.VDMAndroid.handler.VDM_COMSHandler;
import com.cyrinia.VDMAndroid.handler.VoteHandler;
import com.cyrinia.VDMAndroid.object.Vdm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class API {
	private final static String TAG = "VDM Android";
	public final static String ACTION_VOTE = "vote";
	public final static String VOTE_AGREE = "agree";
	public final static String VOTE_DESERVED = "deserved";
	private final static String KEY = "YOUR_API_KEY";
	/**
	 * Base address, overridable with the vdm.api.url system property. Every URL builder appends a
	 * path directly to it, so it must end with a slash.
	 */
	private static final String URL = System.getProperty("vdm.api.url", "https://api.betacie.com/");

	private XMLReader mXMLReader;
	private final Resources mRessources;
	/**
	 * Empty means logged out, and a non-empty value is appended as the token parameter. It must
	 * not be null, since length() is called on it throughout.
	 */
	private String mToken = "";	

	public API(Context context, String token) {
		this.mRessources = context.getResources();
		this.mToken = token;

	}
	
	public boolean isLog() {
		return this.mToken.length() > 0;
	}
	
	public String getToken() {
		return this.mToken;
	}
	
	public void setToken(String token) {
		this.mToken = token;
	}

	/**
	 * If factory or reader setup fails, the error is only printed and mXMLReader stays null. The
	 * caller's following setContentHandler then throws NullPointerException.
	 */
	private void createReader() {
		SAXParserFactory factory;
		SAXParser parser;
		try {
			factory = SAXParserFactory.newInstance();
			// the handlers switch on local names, which a parser only reports when namespace-aware
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			mXMLReader = parser.getXMLReader();
			// the parsed documents come from the network: never resolve external entities
			mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Only data equal to "login" adds a path, giving for example account/login/bob/<32 hex
	 * digits>?language=..&key=..; the login is inserted unencoded and the password only as its MD5
	 * hex. login() clears the token first, so no token parameter is added then.
	 */
	private String getUrl(String data, String login, String pass) {
		String url = URL;
		if(data.equals("login"))
			url += "account/login/" + login + "/" + md5Password(pass);
		url += "?language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;


		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}
		log("url = " + url);	
		return url;
	}

	/**
	 * For "logout" the token goes into the path as account/logout/<token>, and no token query
	 * parameter is added. Any other value yields the base address with only language and key.
	 */
	private String getUrl(String data) {
		String url = URL;
		if(data.equals("logout"))
			url += "account/" + data + "/" + mToken;
		url += "?language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;
		log("url = " + url);	
		return url;
	}

	/**
	 * construit l'url utilisée pour recuperer les vdms
	 */
	private String getUrl(String method, int page) {
		String url = URL;
		url += "view/" + method;
		// Example: method "top" with page 2 gives view/top/2?language=..; "random" gets no page
		// segment, so its page value is ignored.
		if(!method.equals("random")) {
			url += "/" + page;
		}
		url += "?language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;

		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}
		log("url = " + url);	
		return url;
	}
	
	/**
	 * Only the pair mod/last adds a path. Any other pair returns the bare base address with the
	 * query string.
	 */
	private String getUrl(String method, String sMethod) {
		String url = URL;
		if(method.equals("mod") && sMethod.equals("last"))
			url +=  method + "/" + sMethod;
		url += "?language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;
		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}
		log("url = " + url);	
		return url;
	}	
	/**
	 * Example: ("mod", "yes", 42) gives mod/yes/42 and ("favorites", "delete", 42) gives
	 * account/favorites/delete/42. Other combinations add no path.
	 */
	private String getUrl(String method, String sMethod, int pId) {
		String url = URL;
		if((method.equals("mod") && sMethod.equals("yes")) || (method.equals("mod") && sMethod.equals("no")))
			url +=  method + "/" + sMethod + "/" + pId;
		if((method.equals("favorites") && sMethod.equals("add")) || (method.equals("favorites") && sMethod.equals("delete")))
			url += "account/" + method + "/" + sMethod + "/" + pId;	
		url += "?language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;
		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}
		log("url = " + url);	
		return url;
	}



	/**
	 * construit l'url pour voter
	 */
	private String getUrl(String data, long id, String type) {
		String url = URL;

		if(data.equals(ACTION_VOTE)) {
			url +=  "vote" + "/" + id + "/" + type;
		}
		url += "?language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;
		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}
		log("url = " + url);	
		return url;
	}


	/**
	 * Author, category, text and the optional mail are URL-encoded as UTF-8, and mail is skipped
	 * when null or empty. Every parameter after the submit? prefix starts with &.
	 */
	private String getUrlSubmit(String pAthour, String pCat, String pTxt, String pMail) throws UnsupportedEncodingException {
		String url;
		url = URL + "submit?";
		url += "&author=" + URLEncoder.encode(pAthour, "UTF-8");		
		url += "&cat=" + URLEncoder.encode(pCat, "UTF-8");
		url += "&text=" + URLEncoder.encode(pTxt, "UTF-8");

		if(pMail != null && pMail.length() > 0) {
			url += "&mail=" + URLEncoder.encode(pMail, "UTF-8");
		}
		url += "&language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;

		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}

		log("url = " + url);	
		return url;
	}

	/**
	 * Builds comment?&id=..&text=.. for the post with id pIntId, encoding the text and the
	 * optional mail as UTF-8.
	 */
	private String getUrlSubmit(int pIntId, String pTxt, String pMail) throws UnsupportedEncodingException {
		String url;

		url = URL + "comment?";
		url += "&id=" + pIntId;
		url += "&text=" + URLEncoder.encode(pTxt, "UTF-8");

		if(pMail != null && pMail.length() > 0) {
			url += "&mail=" + URLEncoder.encode(pMail, "UTF-8");
		}
		url += "&language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;
		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}
		log("url = " + url);	
		return url;
	}
	/**
	 * Example: id 987 gives view/987?language=..&key=.., plus the token when logged in.
	 */
	private String getUrl(long id_vdm) {
		String url = URL;

		url += "view/" + id_vdm;
		url += "?language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;

		if(mToken.length() > 0) {
			url += "&token=" + mToken;
		}

		log("url = " + url);
		return url;
	}
	/**
	 * Signup URL with mail, login and password URL-encoded as UTF-8. It never carries a token
	 * parameter.
	 */
	private String getUrl(String key, String pLogin, String pMail, String pPass) throws UnsupportedEncodingException {
		String url;

		url = URL + "account/signup?";
		url += "mail=" + URLEncoder.encode(pMail, "UTF-8");		
		url += "&login=" + URLEncoder.encode(pLogin, "UTF-8");
		url += "&pass=" + URLEncoder.encode(pPass, "UTF-8");

		url += "&language=" + this.mRessources.getString(R.string.language) + "&key=" + KEY;

		log("url = " + url);	
		return url;
	}

	/**
	 * Hex MD5 digest of the password's bytes in the platform default charset. BigInteger drops
	 * leading zeros, so the loop pads the result to 32 characters: a digest whose first byte is
	 * 0x0a yields 31 digits and gets one "0" in front. It returns null if MD5 is unavailable.
	 */
	private String md5Password(String pass) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(pass.getBytes());
			String hashword = new BigInteger(1, md5.digest()).toString(16);
			while (hashword.length()<32) {
				hashword = "0" + hashword;
			}
			return hashword;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * permet de se connecter
	 */
	public boolean login (String user, String pass) {
		// Cleared first so the login URL carries no stale token and any failure leaves the
		// instance logged out.
		mToken = "";

		try {

			if (mXMLReader == null) {
				createReader();
			}

			LoginHandler handler = new LoginHandler();
			mXMLReader.setContentHandler(handler);
			mXMLReader.parse(getUrl("login", user, pass));

			// Only code 1 counts as success. Every exception, including one from a failed reader
			// setup, is caught and reported as false.
			if(handler.code == 1) {
				mToken = handler.token;
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * permet de se deconnecter
	 */
	public boolean logout() {

		try {
			if (mXMLReader == null) {
				createReader();
			}
			Handler  handler = new Handler();
			mXMLReader.setContentHandler(handler);
			mXMLReader.parse(getUrl("logout"));

			// The token is kept when the server does not answer code 1 or the request fails.
			if(handler.code == 1) {
				mToken = "";
				return true;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * recupere les vdms (top, flop, ...)
	 */
	public Vdm[] getVdms(Context ctx, String data, int page) throws Exception  {

		if (mXMLReader == null) {
			createReader();
		}
		VDMSHandler  handler = new VDMSHandler(ctx);
		mXMLReader.setContentHandler(handler);
		mXMLReader.parse(getUrl(data, page));

		// Any code other than 1 becomes a bare Exception, and parse and network errors also
		// propagate. ApiHandler relies on this to send its error message.
		if(handler.code == 1) {
			return handler.vdms; 
		} else {
			throw new Exception();
		}

	}


	/**
	 * recupere un vdm et ses commentaire
	 */
	public VDM_COMSHandler getVdm(Context ctx, long id) throws Exception  {

		if (mXMLReader == null) {
			createReader();
		}
		VDM_COMSHandler  handler = new VDM_COMSHandler(ctx);
		mXMLReader.setContentHandler(handler);
		mXMLReader.parse(getUrl(id));

		// Returns the handler itself, whose vdm and coms fields hold the post and its comments.
		if(handler.code == 1) {
			return handler; 
		} else {
			throw new Exception();
		}

	}

	/**
	 * recupere un vdm et ses commentaire (random)
	 */
	public VDM_COMSHandler getVdm(Context context,String pRand) {

		try {

			if (mXMLReader == null) {
				createReader();
			}
			VDM_COMSHandler  handler = new VDM_COMSHandler(context);
			mXMLReader.setContentHandler(handler);
			// Passes page 0: "random" gets no page segment, while any other method ends in /0.
			// Failure returns null instead of throwing.
			mXMLReader.parse(getUrl(pRand, 0));

			if(handler.code == 1) {
				return handler; 
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Voter pour un vdm
	 */
	public boolean vote(Context ctx, long id, String voteType, boolean vibrate) throws Exception {

		if (mXMLReader == null) {
			createReader();
		}
		VoteHandler  handler = new VoteHandler();
		mXMLReader.setContentHandler(handler);
		mXMLReader.parse(getUrl(ACTION_VOTE, id, voteType));

		// A refused vote returns false without throwing, and only network or parse errors
		// propagate. Vibration needs the VIBRATE permission and happens only on success.
		if(handler.code == 1) {
			if(vibrate) {
				vibrate(ctx);
			}
			return true;
		} else {
			return false;
		}

	}

	
	
	/**
	 * recupere un vdm a moderer
	 */
	public Vdm getLastModVdm(Context ctx)  {

		        try {
                    if (mXMLReader == null) {
                            createReader();
                    }

                    MODHandler  handler = new MODHandler(ctx);
                    mXMLReader.setContentHandler(handler);

                    mXMLReader.parse(getUrl(
                                    "mod",
                                    "last"));

                    // Success is judged by a parsed vdm being present, not by a code.
                    if(handler.vdm != null) {
                            return handler.vdm;
                    }
            } catch(Exception e) {
                    e.printStackTrace();
            }

		return null;
	}
	
	
	/**
	 * envoie la reponse de moderation pour un vdm
	 */
	public boolean mod(String reponse, int id) {
		
		boolean ret = false;
		
		if (mXMLReader == null) {
			createReader();
		}
		
		// Ids of zero or below send nothing and return false.
		if(id > 0) {
			MOD_REPHandler handler = new MOD_REPHandler();
			mXMLReader.setContentHandler(handler);
			try {
				mXMLReader.parse(getUrl("mod",reponse,id));
				// Here the handler's code is a boolean result rather than the numeric code the
				// other handlers use.
				ret = handler.code;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * vibre
	 */
	public void vibrate(Context ctx) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(250);
	}
	
	/**
	 * permet de soumettre un vdm
	 */
	public boolean submitVDM(String author, String cat, String data, String mail) {
		try {
			if (mXMLReader == null) {
				createReader();
			}
			SUBMITHandler  handler = new SUBMITHandler();
			mXMLReader.setContentHandler(handler);
			mXMLReader.parse(getUrlSubmit(author, cat, data, mail));

			// Only IOException, which includes UnsupportedEncodingException from encoding, and
			// SAXException are caught. Runtime exceptions reach the caller.
			return handler.code;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();        	
		}
		return false;
	}
	
	public boolean submitComment(int pIntId,String pTxt, String Mail) {
		try {
			if (mXMLReader == null) {
				createReader();
			}
			SUBMITHandler  handler = new SUBMITHandler();
			mXMLReader.setContentHandler(handler);
			mXMLReader.parse(getUrlSubmit(pIntId,pTxt,Mail));

			return handler.code;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();        	
		}
		return false;
	}

	
	/**
	 * tMethod must be "add" or "delete" to build a favorites path, and pId is the post id.
	 */
	public boolean fav(String tMethod, int pId) {
		try {
			if (mXMLReader == null) {
				createReader();
			}
			FAVORITESHandler  handler = new FAVORITESHandler();
			mXMLReader.setContentHandler(handler);
			mXMLReader.parse(getUrl("favorites", tMethod, pId));

			return handler.code;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();        	
		}
		return false;
	}
	
	/**
	 * permet de s'inscrire sur le site
	 */
	public boolean register(String login, String eMail, String passWord) {

		// Cleared before signing up. A new token is stored only when the server reports success
		// and sends one, so an account created without a token stays logged out.
		mToken = "";
		try {
			if (mXMLReader == null) {
				createReader();
			}
			REGISTERHandler  handler = new REGISTERHandler();
			mXMLReader.setContentHandler(handler);
			mXMLReader.parse(getUrl("register", login, eMail, passWord));
			if(handler.code) {
				if (handler.token != null) {
					mToken = handler.token;
				}
			}
			return handler.code;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();        	
		}
		return false;
	}

    public static void log(String pString) {
    }
    
    public static void log(String pString, Throwable e) {
    }

}
