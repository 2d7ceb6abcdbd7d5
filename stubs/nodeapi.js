// Stand-in for the app's node API server, which can't be had here: a small working replacement
// answering every path that HttpService calls. Accounts are kept in memory; lists and tables come
// from stubs/data.json, read at each request. No npm package; DES needs the legacy provider:
//   node --openssl-legacy-provider stubs/nodeapi.js [port]
'use strict';
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const DATA = path.join(__dirname, 'data.json');
const KEY = Buffer.from('nodeapi8'); // DesUtil's key: DES/ECB/PKCS5Padding, then Base64
const accounts = new Map();

const ok = data => ({ status_code: 0, data });
const fail = (code, msg) => ({ status_code: code, msg });

function decodeParams(raw) {
  const decipher = crypto.createDecipheriv('des-ecb', KEY, null);
  const plain = Buffer.concat([decipher.update(Buffer.from(raw, 'base64')), decipher.final()]);
  return JSON.parse(plain.toString('utf8'));
}

function account(type, a) {
  const user = accounts.get(a.username);
  const wrongPassword = fail(3, 'wrong username or password');
  switch (type) {
    case 'reg':
      if (!a.username) return fail(1, 'empty username');
      if (user) return fail(2, 'username already exists');
      accounts.set(a.username, { password: a.password, realname: a.realname, phone: '', email: '' });
      return ok({ username: a.username });
    case 'login':
      if (!user || user.password !== a.password) return wrongPassword;
      return ok({ username: a.username, realname: user.realname });
    case 'find':
      if (!user) return fail(4, 'unknown username');
      return ok({ username: a.username, phone: user.phone, email: user.email });
    case 'chgpsw':
      if (!user || user.password !== a.oldpsw) return wrongPassword;
      user.password = a.newpsw;
      return ok({ username: a.username });
    case 'chgbind':
      if (!user || user.password !== a.password) return wrongPassword;
      user.phone = a.phone;
      user.email = a.email;
      return ok({ username: a.username, phone: user.phone, email: user.email });
    case 'openvip1':
      return fail(5, 'unpaid: this stand-in takes no payment');
    default:
      return fail(9, 'unknown type');
  }
}

const handlers = {
  dkhuodong: (p, d) => ok(d.huodong),
  dklistzc: (p, d) => ok(d.loans),
  dklistfenlei: (p, d) => ok(d.loans.filter(l => l.fenlei === p.fenlei)),
  xinyongkachaxun: (p, d) => ok(d.banks),
  courselist: (p, d) => ok(d.courses.filter(c => c.channel === p.channel)),
  taobaourl: (p, d) => ok({ url: d.taobaourl }),
  ps: (p, d) => ok({ ch: p.ch, open: d.switches[p.ch] === true }),
  phone: (p, d) => {
    const prefix = Object.keys(d.phoneRegions).filter(k => String(p.phone).startsWith(k))
      .sort((a, b) => b.length - a.length)[0];
    return ok({ phone: p.phone, region: prefix ? d.phoneRegions[prefix] : 'unknown' });
  },
  // standard atmosphere: h = 44330.8 m * (1 - (p / 1013.25 hPa) ^ 0.190263)
  overground: p => ok({ lat: p.lat, lon: p.lon, pressure: p.pressure,
    altitude: 44330.8 * (1 - Math.pow(p.pressure / 1013.25, 0.190263)) }),
  convert: p => ok({ from: p.from, to: p.to, lat: p.lat, lng: p.lng,
    note: 'stand-in: the coordinates are returned unconverted' }),
  dkaccount: p => account(p.type, p.data || {}),
  activecode: () => fail(6, 'refused: this stand-in for the licence server activates no code'),
};

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', chunk => chunks.push(chunk));
  req.on('end', () => answer(req, res, Buffer.concat(chunks).toString('utf8')));
});

// Account requests that carry a password come as a POST form; the rest as a GET query.
function answer(req, res, form) {
  const url = new URL(req.url, 'http://localhost');
  const match = url.pathname.replace(/\/+/g, '/').match(/^\/nodeapi\/([^/]+)$/);
  let status = 200;
  let body;
  if (!match || !Object.hasOwn(handlers, match[1])) {
    status = 404;
    body = fail(404, 'unknown path');
  } else {
    const raw = req.method === 'POST' ? new URLSearchParams(form).get('params') : url.searchParams.get('params');
    let params = {};
    try {
      if (raw !== null) params = match[1] === 'activecode' ? JSON.parse(raw) : decodeParams(raw);
    } catch (e) {
      status = 400;
      body = fail(400, 'params do not decode');
    }
    if (!body) body = handlers[match[1]](params, JSON.parse(fs.readFileSync(DATA, 'utf8')));
  }
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

server.listen(Number(process.argv[2]) || 8080, '127.0.0.1',
  () => console.log(`node API stand-in on http://127.0.0.1:${server.address().port}/`));
