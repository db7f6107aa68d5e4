/*
 * Obtains a license ticket from a license server over HTTP and keeps it alive. request stores the
 * product and activation code, posts them with the host's details and MAC addresses, and keeps the
 * returned ticket id and magic. When the reply carries a heart-beat interval, it starts a timer
 * whose task calls heartBeat at that fixed period. post is the shared path for requesting, beating
 * and releasing: it reads the first reply line as a status word, parses the rest as properties on
 * success and maps each status to a LicenseState. A beat answered with any status other than OK,
 * RENEWED or NONE stops the timer and passes the status to the lost-license consumer;
 * releaseTicket cancels the timer and marks the ticket released, so later beats do nothing.
 */
package com.landavex.license.license.controller;

import com.landavex.license.httpclient.controller.HttpClientWrapper;
import com.landavex.license.httpclient.model.IHttpClient;
import com.landavex.license.license.foundation.LicenseUtilities;
import com.landavex.license.license.model.LicenseState;
import com.landavex.license.license.model.ProductDescriptor;
import com.landavex.license.utilities.ExceptionUtility;
import com.landavex.license.utilities.ILogger;
import com.landavex.license.utilities.LoggerFactory;
import com.landavex.license.utilities.OperationResult;
import com.landavex.license.utilities.OperationResultWithOutcome;
import com.landavex.license.utilities.Platform;
import com.landavex.license.utilities.PropertiesParser;
import com.landavex.license.utilities.StringUtility;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Requests license tickets from the license server and keeps
 * floating licenses alive by sending regular heart beats.
 */
final class LicenseTicketRequester extends HttpClientWrapper
{
	//@formatter:off
	private static final ILogger LOGGER = LoggerFactory.getLogger (LicenseTicketRequester.class);
	
	/**
	 * Separators for each line listed in a NO_LICENSE_AVAILABLE reply; the first token before a
	 * comma, space or newline is taken as the user holding that ticket.
	 */
	private static final String DELIMITERS = ", \n";

	/**
	 * Used when a listed line holds no token at all, for example a line of only spaces.
	 */
	private static final String UNKNOWN_USER = "<unknown user>";
	
	/**
	 * Keys read from the properties parsed out of a successful reply body.
	 */
	private static final String HEART_BEAT_SECONDS = "HeartBeatSeconds";
	private static final String TICKET_ID = "TicketId";
	private static final String TICKET_MAGIC = "TicketMagic";
	
	/**
	 * Marks that no status line was read: post sets it before each request and keeps it when the
	 * call fails early, so heartBeat counts a missed beat rather than a server verdict.
	 */
	private static final String NONE = "NONE";
	/**
	 * post treats RENEWED like OK; heartBeat keeps the current ticket id and magic on RENEWED and
	 * replaces them on OK.
	 */
	private static final String RENEWED = "RENEWED";
	
	//Server response indicators
	private static final String INVALID_TICKET = "INVALID_TICKET";
	/**
	 * Only checkTicket recognizes this status; post sends it to its default branch.
	 */
	private static final String TICKET_EXPIRED = "TICKET_EXPIRED";
	private static final String CONTRACT_EXPORTED = "CONTRACT_EXPORTED";
	private static final String SERVER_ERROR = "SERVER_ERROR";
	private static final String INVALID_ACTIVATION_CODE = "INVALID_ACTIVATION_CODE";
	private static final String INVALID_REQUEST = "INVALID_REQUEST";
	private static final String UNAUTHORIZED_LICENSE_SERVER = "UNAUTHORIZED_LICENSE_SERVER";
	private static final String VERSION_NOT_LICENSED = "VERSION_NOT_LICENSED";
	private static final String WRONG_PRODUCT = "WRONG_PRODUCT";
	private static final String LICENSE_EXPIRED = "LICENSE_EXPIRED";
	private static final String EVAL_LICENSE_EXPIRED = "EVAL_LICENSE_EXPIRED";
	private static final String NO_LICENSE_AVAILABLE = "NO_LICENSE_AVAILABLE";
	//@formatter:on

	private final Consumer<String> m_lostLicenseEventConsumer;
	/**
	 * Read anew each time parameters are built, so a provider set later affects the next request
	 * or beat.
	 */
	private Supplier<String> m_userNameProvider = Platform::getUserName;
	/**
	 * Set by request; initializeParameters dereferences it, so heartBeat and releaseTicket depend
	 * on request having run first.
	 */
	private ProductDescriptor m_productDescriptor;
	private String m_activationCode;

	/**
	 * Status word of the most recent reply, or NONE; heartBeat switches on it after each post.
	 */
	private String m_lastResponse;

	/**
	 * Ticket credentials from the server; both must be non-null for them to be sent by
	 * initializeParameters or for a release to proceed.
	 */
	private String m_ticketId;
	private String m_ticketMagic;

	/**
	 * Set only by a successful release; once true, heartBeat returns false at once, so a timer
	 * task firing afterwards sends nothing.
	 */
	private boolean m_ticketReleased = false;
	/**
	 * Counts consecutive beats that got no status line; OK or RENEWED resets it to zero.
	 */
	private int m_failedHeartBeats = 0;

	/**
	 * Null when no timer runs; heartBeat starts a new one when it finds none and the beat did not
	 * fail.
	 */
	private Timer m_timer;
	/**
	 * Zero until a reply carries HeartBeatSeconds, which is what isFloatingLicense tests.
	 */
	private int m_heartBeatInSeconds;

	private LicenseState m_licenseState = LicenseState.UNINITIALIZED;

	//Set a callback which is executed in the case of a lost license.
	LicenseTicketRequester (IHttpClient httpClient, String licenseServerHost, Consumer<String> lostLicenseEventConsumer)
	{
		super(httpClient, licenseServerHost);
		ExceptionUtility.assureNotNull(lostLicenseEventConsumer, "Parameter 'lostLicenseEventConsumer' of method 'LicenseTicketRequester' must not be null");
		// The consumer receives either the server's status word or a connection message when a
		// timer-driven beat fails.
		m_lostLicenseEventConsumer = lostLicenseEventConsumer;
	}

	void setUserNameProvider (Supplier<String> userNameProvider)
	{
		ExceptionUtility.assureNotNull(userNameProvider, "Parameter 'userNameProvider' of method 'setUserNameProvider' must not be null");
		m_userNameProvider = userNameProvider;
	}

	/**
	 * Builds a fresh mutable map on each call so callers can add node_id or the ticket fields
	 * without affecting other requests.
	 */
	private Map<String, String> initializeParameters ()
	{
		Map<String, String> params = new HashMap<>();
		params.put("product", m_productDescriptor.getProduct());
		params.put("serial_number", m_activationCode);
		params.put("build_date", m_productDescriptor.getBuildDate());
		params.put("version", m_productDescriptor.getVersion());
		params.put("user_name", m_userNameProvider.get());

		params.put("os_name", System.getProperty("os.name"));
		params.put("os_version", System.getProperty("os.version"));

		//Fixed lease duration
		params.put("lease_duration", "1");

		//Include the current ticket, if any
		if (m_ticketId != null && m_ticketMagic != null)
		{
			// Both values are needed; with only one known, neither is sent.
			params.put("id", m_ticketId);
			params.put("magic", m_ticketMagic);
		}
		return params;
	}

	LicenseState getLicenseState ()
	{
		return m_licenseState;
	}

	void setLicenseState (LicenseState licenseState)
	{
		m_licenseState = licenseState;
	}

	//Post a request to the license server and evaluate the first line of the response.
	//On "OK" or "RENEWED" the remaining data is parsed into the outcome, otherwise an error is added.
	private void post (OperationResultWithOutcome<Map<String, String>> result, String path, Map<String, String> params)
	{
		ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'post' must not be null");
		ExceptionUtility.assureNotEmpty(path);
		ExceptionUtility.assureNotNull(params, "Parameter 'params' of method 'post' must not be null");

		// Resetting first means a missing client, a non-200 code or an exception before the first
		// line all leave NONE behind.
		m_lastResponse = NONE;

		try
		{
			IHttpClient httpClient = getHttpClient();
			if (httpClient == null)
			{
				result.addError("Internal license client error", new IllegalStateException("HTTP client not set"));
				return;
			}

			// The path is appended to the host as is, so the host must not end with a slash that
			// would double the separator.
			String url = getHost() + path;
			LOGGER.debug("Requesting ticket from '" + url + "'");

			// The product descriptor's multiplier scales the client's timeout; checkTicket passes
			// a fixed 1 instead.
			IHttpClient.IHttpResponse response = httpClient.post(url, params, m_productDescriptor.getTimeoutMultiplier());
			if (response.getStatusCode() != 200)
			{
				// m_lastResponse stays NONE here, so a heart beat treats a non-200 reply as a
				// missed beat.
				m_licenseState = LicenseState.LICENSE_SERVER_NOT_REACHABLE;
				result.addError("License server response code is: " + response.getStatusCode());
				return;
			}

			try (InputStream instream = response.getContent();)
			{
				try (Reader streamReader = new InputStreamReader(instream, StandardCharsets.UTF_8))
				{
					try (LineNumberReader reader = new LineNumberReader(streamReader))
					{
						// The first line is the status; the loop below copies every remaining
						// character, line breaks included, into dataBuffer.
						m_lastResponse = reader.readLine();
						LOGGER.debug("Response is {}", m_lastResponse);

						StringBuilder dataBuffer = new StringBuilder(1024);
						int c;

						while ((c = reader.read()) != -1)
						{
							dataBuffer.append((char) c);
						}
						// readLine gives null for an empty body; restoring NONE keeps
						// m_lastResponse non-null for the switch in heartBeat.
						if (m_lastResponse == null)
						{
							result.addError("Internal license server error", new IllegalStateException("Invalid server reply."));
							m_lastResponse = NONE;
							LOGGER.error("Invalid server reply: null");
							return;
						}

						switch (m_lastResponse)
						{
							case "OK":
							case RENEWED:
								// Only OK and RENEWED set an outcome, so callers see a null
								// outcome on any other status.
								result.setOutcome(PropertiesParser.parse(dataBuffer.toString()));
								m_licenseState = LicenseState.VALID;
								break;
							case INVALID_TICKET:
								result.addError("Invalid ticket");
								m_licenseState = LicenseState.INVALID_TICKET;
								break;
							case INVALID_ACTIVATION_CODE:
								result.addError("Invalid activation code");
								m_licenseState = LicenseState.INVALID_ACTIVATION_CODE;
								break;
							case VERSION_NOT_LICENSED:
								result.addError("Version not licensed");
								m_licenseState = LicenseState.VERSION_NOT_LICENSED;
								break;
							case WRONG_PRODUCT:
								result.addError("Invalid product");
								m_licenseState = LicenseState.WRONG_PRODUCT;
								break;
							case LICENSE_EXPIRED:
								result.addError("License expired");
								m_licenseState = LicenseState.EXPIRED;
								break;
							case EVAL_LICENSE_EXPIRED:
								result.addError("Evaluation license expired");
								m_licenseState = LicenseState.EVAL_EXPIRED;
								break;
							case SERVER_ERROR:
								result.addError("Internal license server error");
								m_licenseState = LicenseState.SERVER_ERROR;
								break;
							case NO_LICENSE_AVAILABLE:
								// If multiLineStringToList yields the lines "alice, host1" and
								// "bob host2", the detail reads "Total number of tickets: 2", then
								// " (1) alice" and " (2) bob".
								StringBuilder builder = new StringBuilder();
								if (!dataBuffer.isEmpty())
								{
									List<String> lines = StringUtility.multiLineStringToList(dataBuffer.toString());
									if (!lines.isEmpty())
									{
										builder.append("Total number of tickets: ").append(lines.size()).append("\n");
										builder.append("Users currently using a ticket:").append("\n");
										int i = 0;
										for (String nextLine : lines)
										{
											String nextUser = UNKNOWN_USER;
											StringTokenizer nextTokenizer = new StringTokenizer(nextLine, DELIMITERS);
											if (nextTokenizer.hasMoreTokens())
											{
												nextUser = nextTokenizer.nextToken();
											}
											i++;
											builder.append(" (").append(i).append(") ").append(nextUser).append("\n");
										}
									}
								}
								// The user listing is attached as the error's exception only when
								// it was built; an empty body gives a bare error.
								if (!builder.isEmpty())
								{
									result.addError("No license tickets available", new Exception(builder.toString()));
								}
								else
								{
									result.addError("No license tickets available");
								}
								m_licenseState = LicenseState.NO_LICENSE_AVAILABLE;
								break;
							case INVALID_REQUEST:
								result.addError("Invalid request");
								// The last three named statuses all map to UNKNOWN and differ only
								// in their message.
								m_licenseState = LicenseState.UNKNOWN;
								break;
							case UNAUTHORIZED_LICENSE_SERVER:
								result.addError("Unauthorized license server");
								m_licenseState = LicenseState.UNKNOWN;
								break;
							case CONTRACT_EXPORTED:
								result.addError("License server required",
										new Exception("A license server must be configured. Please contact your Sonargraph administrator for details."));
								m_licenseState = LicenseState.UNKNOWN;
								break;
							default:
								m_licenseState = LicenseState.UNKNOWN;
								// The raw status, body and URL are included to show what the
								// server actually sent.
								result.addError("Unable to perform request",
										new Exception("Unknown response " + m_lastResponse + "\n" + dataBuffer + " from " + url));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including I/O failures while reading, counts as unreachable;
			// m_lastResponse is NONE or the status already read.
			m_licenseState = LicenseState.LICENSE_SERVER_NOT_REACHABLE;
			result.addError("Internal license client error", e);
		}
	}

	private void receiveLicenseDetails (OperationResultWithOutcome<Map<String, String>> result)
	{
		ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'receiveLicenseDetails' must not be null");
		ExceptionUtility.assureNotNull(m_activationCode, "'m_activationCode' of method 'receiveLicenseDetails' must not be null");
		ExceptionUtility.assureNotNull(m_productDescriptor, "'m_productDescriptor' of method 'receiveLicenseDetails' must not be null");

		Map<String, String> params = initializeParameters();

		// The keys of the MAC address map are joined with commas, so keys "a" and "b" give node_id
		// "a,b", in the map's iteration order.
		Map<String, String> physicalAddresses = LicenseUtilities.getMacAddresses();
		if (physicalAddresses.isEmpty())
		{
			// Without a node id no request is posted and the outcome stays null.
			result.addError("Unable to detect mac addresses", new Exception("Could not detect any MAC addresses."));
			return;
		}

		StringBuilder macAddressList = new StringBuilder(256);

		for (Map.Entry<String, String> nextEntry : physicalAddresses.entrySet())
		{
			if (!macAddressList.isEmpty())
			{
				macAddressList.append(',');
			}

			macAddressList.append(nextEntry.getKey());
		}

		params.put("node_id", macAddressList.toString());

		post(result, "/license_contracts/request_ticket", params);
	}

	Map<String, String> request (ProductDescriptor productDescriptor, String activationCode, OperationResult result)
	{
		ExceptionUtility.assureNotNull(productDescriptor, "Parameter 'productDescriptor' of method 'request' must not be null");
		ExceptionUtility.assureNotNull(activationCode, "Parameter 'activationCode' of method 'request' must not be null");
		ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'request' must not be null");

		m_productDescriptor = productDescriptor;
		m_activationCode = activationCode;

		// Messages are gathered in a local result and then copied into the caller's result, so the
		// outcome map can be read here.
		OperationResultWithOutcome<Map<String, String>> internalResult = new OperationResultWithOutcome<>("Receive license details");
		receiveLicenseDetails(internalResult);
		result.addMessagesFrom(internalResult);

		Map<String, String> props = internalResult.getOutcome();
		// A non-null outcome means the server answered OK or RENEWED.
		if (props != null)
		{
			m_ticketId = props.get(TICKET_ID);
			m_ticketMagic = props.get(TICKET_MAGIC);

			String heartBeatSecondsStr = props.get(HEART_BEAT_SECONDS);
			if (heartBeatSecondsStr != null)
			{
				// A non-numeric value makes parseInt throw, which is not caught in this method.
				m_heartBeatInSeconds = Integer.parseInt(heartBeatSecondsStr);
				ExceptionUtility.assureNotNull(m_ticketId, "No ticket id from server");
				ExceptionUtility.assureNotNull(m_ticketMagic, "No ticket magic from server");
				// The timer starts only when the interval is present, so a ticket without one is
				// never beaten.
				activateHeartBeatTimer();
			}
		}
		else
		{
			// Clearing stale credentials keeps a failed request from leaving an old ticket to be
			// beaten or released.
			m_ticketId = null;
			m_ticketMagic = null;
		}

		return props;
	}

	// Start or restart heartbeat timer
	private void activateHeartBeatTimer ()
	{
		// A new Timer is created on each call; the interval is both the initial delay and the
		// period, so 300 seconds means the first beat after 300000 ms and then every 300000 ms.
		m_timer = new Timer();
		m_timer.scheduleAtFixedRate(new HeartBeatTask(), m_heartBeatInSeconds * 1000L, m_heartBeatInSeconds * 1000L);
	}

	boolean isFloatingLicense ()
	{
		return m_heartBeatInSeconds > 0;
	}

	//Heartbeat which is repeated regularly by timer thread
	//Returns false if license server response implies a stop of heart beat timer - true otherwise
	private boolean heartBeat (OperationResultWithOutcome<Map<String, String>> result, boolean reportError)
	{
		ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'heartBeat' must not be null");

		boolean errorOccurred = false;
		// Shares the monitor of releaseTicket, so a beat and a release never overlap and a beat
		// sees the released flag set by a finished release.
		synchronized (this)
		{
			if (m_ticketReleased)
			{
				return false;
			}
			Map<String, String> params = initializeParameters();
			// Set again explicitly because initializeParameters omits them when either is null.
			params.put("id", m_ticketId);
			params.put("magic", m_ticketMagic);

			post(result, "/license_contracts/heart_beat", params);
			Map<String, String> props = result.getOutcome();

			// post always leaves m_lastResponse non-null, so this switch never sees null.
			switch (m_lastResponse)
			{
				case RENEWED:
					m_failedHeartBeats = 0;
					break;

				case "OK":

					m_failedHeartBeats = 0;

					// An OK reply issues new credentials, which replace the old ones for the next
					// beat or release.
					m_ticketId = props.get(TICKET_ID);
					m_ticketMagic = props.get(TICKET_MAGIC);

					break;

				case NONE:

					// The timer is left running on NONE, so the next scheduled beat tries again.
					m_failedHeartBeats++;
					if (m_failedHeartBeats < 2)
					{
					}
					break;

				default:

					// Any other status, such as INVALID_TICKET, ends the beats and counts as an
					// error.
					if (m_timer != null)
					{
						m_timer.cancel();
						m_timer = null;
					}

					errorOccurred = true;
			}

		}

		// The consumer is called outside the lock, and only when the caller asked for reporting.
		if (errorOccurred && reportError)
		{
			m_lostLicenseEventConsumer.accept(m_lastResponse.equals(NONE) ? "Lost license server connection" : m_lastResponse);
		}
		//Restart timer if appropriate
		if (!errorOccurred && m_timer == null)
		{
			// This restarts beating when the timer was stopped earlier, for example by
			// refetchLicense after a failed beat, and this call succeeded.
			activateHeartBeatTimer();
		}

		return !errorOccurred;
	}

	//Explicitly close the floating license session
	synchronized OperationResult releaseTicket ()
	{
		// The outcome of this result is not read; only its success decides whether the credentials
		// are cleared.
		OperationResultWithOutcome<Map<String, String>> result = new OperationResultWithOutcome<>("Floating license release ticket");

		if (m_ticketId != null && m_ticketMagic != null)
		{
			//Cancel the Timer
			if (m_timer != null)
			{
				// Cancelling before posting keeps no further beat from being scheduled while the
				// release is in progress.
				m_timer.cancel();
				m_timer = null;
			}
			Map<String, String> params = initializeParameters();
			params.put("id", m_ticketId);
			params.put("magic", m_ticketMagic);

			post(result, "/license_contracts/release_ticket", params);

			// On failure the credentials stay set, so canReleaseTicket stays true and a release
			// can be attempted again.
			if (result.isSuccess())
			{
				m_licenseState = LicenseState.RELEASED;
				m_ticketId = null;
				m_ticketMagic = null;
				m_ticketReleased = true;
			}

			return result;
		}
		//Auxiliary check to ensure a timer doesn't survive a release ticket.
		ExceptionUtility.assureTrue(m_timer == null, "Timer should not exist here");
		// Reached when no ticket was obtained or it was already released.
		result.addError("License without ticketId or ticketMagic cannot be released");
		return result;
	}

	//Send a heart beat without reporting a lost license.
	//Returns if the operation was successful.
	boolean refetchLicense ()
	{
		// Passing false makes a failed beat return false instead of notifying the consumer; a
		// success also restarts a stopped timer.
		OperationResultWithOutcome<Map<String, String>> result = new OperationResultWithOutcome<>("Floating license heart beat");
		return heartBeat(result, false);
	}

	void setIdAndMagic (String id, String magic)
	{
		// Stores the values as given without contacting the server; they are used by the next
		// parameter build.
		m_ticketId = id;
		m_ticketMagic = magic;
	}

	//Validate the ticket, but don't update the "m_heartBeatInSeconds".
	//If no server is available, the state is set to VALID and true is returned.
	boolean checkTicket (String id, String magic)
	{
		// Only the ticket fields are sent; product, user and node details are not part of this
		// check.
		Map<String, String> params = Map.of("id", id, "magic", magic);
		IHttpClient.IHttpResponse response;
		try
		{
			response = getHttpClient().post(getHost() + "/license_contracts/check_ticket", params, 1);
			if (response.getStatusCode() != 200)
			{
				// A non-200 reply returns false without changing the license state.
				return false;
			}

			try (InputStream instream = response.getContent(); Reader streamReader = new InputStreamReader(instream, StandardCharsets.UTF_8);)
			{
				try (LineNumberReader reader = new LineNumberReader(streamReader))
				{
					m_lastResponse = reader.readLine();

					switch (m_lastResponse)
					{
						case "OK":
							m_licenseState = LicenseState.VALID;
							return true;
						case INVALID_TICKET:
						case TICKET_EXPIRED:
							m_licenseState = LicenseState.INVALID_TICKET;
							return false;
						case LICENSE_EXPIRED:
							m_licenseState = LicenseState.EXPIRED;
							return false;
						case EVAL_LICENSE_EXPIRED:
							m_licenseState = LicenseState.EVAL_EXPIRED;
							return false;
						default:
							// Any other status sets SERVER_ERROR and falls through to return
							// false.
							m_licenseState = LicenseState.SERVER_ERROR;
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			//If the server is not available, treat the ticket as valid.
			m_licenseState = LicenseState.VALID;
			return true;
		}

		return false;
	}

	public boolean canReleaseTicket ()
	{
		// True while credentials are held, that is after a request or beat that returned them and
		// before a successful release.
		return m_ticketId != null && m_ticketMagic != null;
	}

	//Class providing regular heart beat task
	private class HeartBeatTask extends TimerTask
	{
		/**
		 * Each run uses a fresh result and asks for reporting, so a failing timer-driven beat
		 * notifies the consumer.
		 */
		@Override
		public void run ()
		{
			OperationResultWithOutcome<Map<String, String>> result = new OperationResultWithOutcome<>("Floating license heart beat");
			heartBeat(result, true);
		}
	}
}
