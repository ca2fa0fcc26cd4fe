package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.link.Link

/**
 * Opens an RCSession over the USB link on a background thread and reports the outcome; the USB link
 * does not tell which controller it reaches, so its type stays unknown.
 */
class RCSessionProxy(link: Link, option: RCSession.Option) : WiFiSessionProxy(link, { RCSession(it, option) }, 0)
