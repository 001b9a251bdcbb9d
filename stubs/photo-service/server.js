// Stand-in for the photo service that the app searches, which can't be had here: a small HTTP server
// on this machine with its own data file, data.json. It answers the searches and likes in the shape
// that the app's models read, and serves every image it lists as a one-colour PNG.
// Start: node stubs/photo-service/server.js [port, 8080] [results a page, 10]
const http = require('http');
const zlib = require('zlib');
const data = require('./data.json');
const port = Number(process.argv[2] || 8080);
const perPage = Number(process.argv[3] || 10);

function png(rgb) {
  const chunk = (type, body) => {
    const length = Buffer.alloc(4);
    const crc = Buffer.alloc(4);
    const typed = Buffer.concat([Buffer.from(type), body]);
    length.writeUInt32BE(body.length);
    crc.writeUInt32BE(zlib.crc32(typed));
    return Buffer.concat([length, typed, crc]);
  };
  const size = 16;
  const header = Buffer.from([0, 0, 0, size, 0, 0, 0, size, 8, 2, 0, 0, 0]);
  const row = Buffer.concat([Buffer.from([0]), ...Array(size).fill(Buffer.from(rgb, 'hex'))]);
  const pixels = zlib.deflateSync(Buffer.concat(Array(size).fill(row)));
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', header), chunk('IDAT', pixels), chunk('IEND', Buffer.alloc(0))]);
}

function views(host) {
  const image = (color) => `http://${host}/img/${color.slice(1)}.png`;
  const user = (u) => ({id: u.id, username: u.username, name: u.name, location: u.location,
    profile_image: {small: image(u.color), medium: image(u.color), large: image(u.color)}});
  const owner = (item) => user(data.users.find((u) => u.username === item.user));
  const photo = (p) => ({...p, liked_by_user: !!p.liked_by_user, user: owner(p),
    urls: {raw: image(p.color), small: image(p.color), thumb: image(p.color)}});
  const collection = (c) => ({id: c.id, title: c.title, curated: c.curated, total_photos: c.photos.length, user: owner(c),
    cover_photo: c.photos.length ? photo(data.photos.find((p) => p.id === c.photos[0])) : null});
  return {users: user, photos: photo, collections: collection};
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const view = views(req.headers.host);
  const send = (status, body) => {
    res.writeHead(status, {'Content-Type': Buffer.isBuffer(body) ? 'image/png' : 'application/json'});
    res.end(Buffer.isBuffer(body) ? body : JSON.stringify(body));
  };
  let m;
  if ((m = url.pathname.match(/^\/img\/([0-9a-fA-F]{6})\.png$/))) {
    return send(200, png(m[1]));
  }
  if ((m = url.pathname.match(/^\/search\/(photos|collections|users)$/)) && req.method === 'GET') {
    const query = (url.searchParams.get('query') || '').toLowerCase();
    const page = Math.max(1, Number(url.searchParams.get('page')) || 1);
    const matches = data[m[1]].filter((item) => Object.values(item).filter((v) => typeof v === 'string')
      .join(' ').toLowerCase().includes(query));
    return send(200, {total: matches.length, total_pages: Math.ceil(matches.length / perPage),
      results: matches.slice((page - 1) * perPage, page * perPage).map(view[m[1]])});
  }
  if ((m = url.pathname.match(/^\/photos\/([^/]+)\/like$/)) && (req.method === 'POST' || req.method === 'DELETE')) {
    if (!/^Bearer \S+$/.test(req.headers.authorization || '')) {
      return send(401, {errors: ['The access token is missing or invalid']});
    }
    const photo = data.photos.find((p) => p.id === m[1]);
    if (!photo) {
      return send(404, {errors: ['No such photo']});
    }
    const like = req.method === 'POST';
    if (!!photo.liked_by_user !== like) {
      photo.liked_by_user = like;
      photo.likes += like ? 1 : -1;
    }
    return send(like ? 201 : 200, {photo: view.photos(photo)});
  }
  send(404, {errors: ['Not found']});
}).listen(port, () => console.log(`photo service on http://localhost:${port}/, ${perPage} results a page`));
