package com.dalvavio.mobilecontrol.server.adminui.util;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.qrcode.QRCodeUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

/**
 * Bean to create a streamed image from a byte array of QR code image data
 * <p>
 * Note: the generated images are cached in transient maps for the lifetime of the session, so the same code is not
 * generated again for each page update. This may consume memory until the session ends.
 */
@Named("streamedQrCodeBean")
@SessionScoped
public class StreamedQrCodeBean implements Serializable
{
	private static final long serialVersionUID = 6429982726015041362L;

	private static final Logger LOGGER = Logger.getLogger( StreamedQrCodeBean.class );

	public static final String CONTENT_TYPE = "image/png";

	@Inject
	private SessionInformation sessionInfo;

	/*
	 * The content is stored in a transient map of the session.
	 */
	private transient Map<String, StreamedContent> qrCodeByTransitionId;

	private transient Map<String, StreamedContent> qrCodeByToken;

	protected transient StreamedContent androidEnterpriseQrCodeEnrollmentStreamedContent;

	@PostConstruct
	public void init()
	{
		LOGGER.debug( "init()" );
		// ConcurrentHashMap because image requests for one session may run in parallel with
		// regeneration; it also rejects null keys, so a null id or token passed to the generate
		// methods throws NullPointerException.
		qrCodeByTransitionId = new ConcurrentHashMap<>();
		qrCodeByToken = new ConcurrentHashMap<>();
	}

	/**
	 * Generates QR Code of given type (same as used for agent based enrollment), stores it in a transient map,
	 * and uses given transition id as key for the map.
	 *
	 * @param customerFqdn     FQDN to build the enrollment URL with
	 * @param includeHashes    whether the certificate hashes are included in the enrollment URL
	 * @param enrollmentToken  enrollment token
	 * @param enrollmentEmail  e-mail address of user
	 * @param certHashes       Certificate hashes
	 * @param id               Id the generated QR Code will be stored at (e.g. transition id)
	 * @param enrollmentType   the type of the enrollment to encode in QR code
	 */
	public void generateQrCodeForTransition( String customerFqdn,
											 boolean includeHashes,
											 String enrollmentToken,
											 String enrollmentEmail,
											 String certHashes,
											 String id,
											 SupportedEnrollmentType enrollmentType )
	{
		LOGGER.debug( "generateQrCodeForTransition()" );
		String qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(
				customerFqdn,
				enrollmentToken,
				enrollmentEmail,
				includeHashes ? certHashes : null,
				enrollmentType
		);
		// The image is 210 by 210 pixels; the last argument is passed as 0 for all three code
		// types in this class.
		byte[] qrCodeData = QRCodeUtils.createPNGQRCode( qrCodeUrl, 210, 210, 0 );

		// A later call with the same id replaces the earlier image, so only the newest code
		// per transition is served.
		qrCodeByTransitionId.put( id, pngContent( qrCodeData ) );
	}

	/**
	 * Generates QR Code with given token URL, stores it in a transient map,
	 * and uses given token as key for the map.
	 *
	 * @param token  enrollment token
	 * @param url    The URL corresponding to the token
	 */
	public void generateQrCodeForToken( String token, String url )
	{
		LOGGER.debug( "generateQrCodeForToken()" );

		byte[] qrCodeData = QRCodeUtils.createPNGQRCode( url, 210, 210, 0 );
		qrCodeByToken.put( token, pngContent( qrCodeData ) );
	}

	/**
	 * Generate QR Code for Android Enterprise enrollment. This enrollment is based on the customJsonData.
	 *
	 * @param customJsonData   the json used to create the qrcode
	 */
	public void generateQrCodeForAndroidEnterpriseQrCodeEnrollment( String customJsonData )
	{
		LOGGER.debug( "generateQrCodeForAndroidEnterpriseQrCodeEnrollment()" );

		// Larger than the 210 pixel codes because the JSON payload is longer than an
		// enrollment URL and needs a denser code.
		byte[] qrCodeData = QRCodeUtils.createPNGQRCode( customJsonData, 310, 310, 0 );

		// Only one Android Enterprise code is kept per session; each call overwrites the
		// previous one.
		androidEnterpriseQrCodeEnrollmentStreamedContent =  pngContent( qrCodeData );
	}

	/**
	 * Wraps the PNG bytes of a QR code as streamed content named after the logged-in user.
	 * <p>
	 * The lambda below hands out a fresh stream over the image bytes on every request, so
	 * the content can be read more than once per generation.
	 */
	private StreamedContent pngContent( byte[] qrCodeData )
	{
		return DefaultStreamedContent.builder()
				.contentEncoding( CONTENT_TYPE )
				.contentType( CONTENT_TYPE )
				.name( "qrCode" + sessionInfo.getLoggedInUserName() + ".png" )
				.stream( () -> new ByteArrayInputStream( qrCodeData ) )
				.build();
	}

	/**
	 * Get the QR code content for a given id. Returns the content stored in the internal map, or an empty
	 * DefaultStreamedContent if none is stored.
	 * <p>
	 * The id must be provided within the faces context's <i>transition_id</i> parameter
	 *
	 * @return	the QR code image as a streamed content of content type "image/png"
	 */
	public StreamedContent getQrCodeById()
	{
		StreamedContent toBeReturned = null;

		try
		{
			// A missing transition_id parameter gives a null key, which ConcurrentHashMap rejects
			// with NullPointerException, caught below.
			toBeReturned = qrCodeByTransitionId.get( FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
					.get( "transition_id" ) );
		}
		catch( NullPointerException e )
		{
			LOGGER.trace( "request parameter was null", e );
			toBeReturned = DefaultStreamedContent.builder().build();
		}

		// No code was generated for this id; an empty content is returned instead of null.
		if( toBeReturned == null )
		{
			toBeReturned = DefaultStreamedContent.builder().build();
		}
		return toBeReturned;
	}

	/**
	 * Get the QR code content for a given token. Returns the content stored in the internal map, or an empty
	 * DefaultStreamedContent if none is stored.
	 * <p>
	 * The token must be provided within the faces context's <i>enrollment_token</i> parameter
	 *
	 * @return	the QR code image as a streamed content of content type "image/png"
	 */
	public StreamedContent getQrCodeByToken()
	{
		StreamedContent toBeReturned = null;
		String token = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get( "enrollment_token" );

		try
		{
			// The token may be null when the request has no enrollment_token parameter; the map
			// then throws NullPointerException, handled below.
			toBeReturned = qrCodeByToken.get( token );
		}
		catch(NullPointerException e)
		{
			LOGGER.debug( "request parameter was null", e );
			toBeReturned = DefaultStreamedContent.builder().build();
		}
		if( toBeReturned == null )
		{
			toBeReturned = DefaultStreamedContent.builder().build();
		}

		return toBeReturned;
	}

	/**
	 * Returns null until generateQrCodeForAndroidEnterpriseQrCodeEnrollment has been called in
	 * this session, unlike the other getters.
	 */
	public StreamedContent getAndroidEnterpriseQrCodeEnrollmentStreamedContent()
	{
		return androidEnterpriseQrCodeEnrollmentStreamedContent;
	}
}
