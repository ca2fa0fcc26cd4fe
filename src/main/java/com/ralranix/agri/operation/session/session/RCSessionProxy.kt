package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.link.Link

/**
 * Opens an RCSession over the USB link on a background thread and reports the outcome.
 */
class RCSessionProxy(link: Link, option: RCSession.Option) : WiFiSessionProxy(link, { RCSession(it, option) })
